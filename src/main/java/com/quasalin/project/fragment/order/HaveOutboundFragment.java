/*
 * Inflates the fragment_have_outbound layout against the container without attaching it, and holds
 * no state or behaviour of its own.
 */
package com.quasalin.project.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseFragment;

public class HaveOutboundFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_have_outbound,container,false);
        return view;
    }
}
