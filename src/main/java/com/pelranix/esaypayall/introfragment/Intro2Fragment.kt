/*
 * Shows an intro page by filling the shared fragment_intro layout's title and text with the intro2
 * strings. Only the string resources set it apart from the other intro fragments.
 */
package com.pelranix.esaypayall.introfragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelranix.esaypayall.R

class Intro2Fragment : Fragment(R.layout.fragment_intro) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvIntroTitle).setText(R.string.adapters_intro2_title)
        view.findViewById<TextView>(R.id.tvIntroText).setText(R.string.adapters_intro2_text)
    }
}
