/*
 * Fragment that only inflates the pay_external layout. attachToRoot is false because the fragment
 * manager adds the returned view to the container itself.
 */
package com.taldalia.Avatar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.Avatar.R;

public class PayExternalFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.pay_external, container,false);
	}
}
