package com.alberio.dhol.musicplayer;

import android.support.v4.app.Fragment;

/**
 * MainActivity keeps a field of this type; nothing shows it.
 */
public class SearchFragment extends Fragment {
}
