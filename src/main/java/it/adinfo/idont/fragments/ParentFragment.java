package it.adinfo.idont.fragments;

import android.support.v4.app.Fragment;

/**
 * Parent class
 */
public class ParentFragment extends Fragment {
	
}
