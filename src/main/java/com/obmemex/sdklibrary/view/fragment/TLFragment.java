package com.obmemex.sdklibrary.view.fragment;

/**
 * TLActivity的账号登录界面
 */
public class TLFragment extends AutoLoginFragment {
}
