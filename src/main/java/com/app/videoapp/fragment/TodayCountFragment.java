/*
 * An empty fragment for the Today Count tab, which appears only conditionally.
 */
package com.app.videoapp.fragment;

import android.support.v4.app.Fragment;

public class TodayCountFragment extends Fragment {
}
