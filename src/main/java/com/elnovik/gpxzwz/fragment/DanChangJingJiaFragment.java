/*
 * Behaves like its parent fragment; newInstance builds a throwaway parent instance only to reuse
 * the argument bundle the parent factory fills.
 */
package com.elnovik.gpxzwz.fragment;

/**
 * 单场竞价
 * */
public class DanChangJingJiaFragment extends ZhuanChangJingJiaFragment {

    public static DanChangJingJiaFragment newInstance(String param1, String param2) {
        DanChangJingJiaFragment fragment = new DanChangJingJiaFragment();
        fragment.setArguments(ZhuanChangJingJiaFragment.newInstance(param1, param2).getArguments());
        return fragment;
    }
}
