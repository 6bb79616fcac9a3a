/*
 * Shows one pager page whose label shows a section number. newInstance puts the number in the
 * fragment's arguments. onActivityCreated reads it back and passes it to a PageViewModel scoped to
 * this fragment. onCreateView observes that view model's text and writes each value into
 * section_label.
 */
package app.sections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.pelnevio.bibleoffline_ko.igrejas.R

class PlaceholderFragment : Fragment() {
    private lateinit var pageViewModel: PageViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(PageViewModel::class.java)
        // The section is 1 if there are no arguments. If a bundle exists without the key, getInt
        // returns 0.
        var i = 1
        val bundle = this.arguments

        if (bundle != null) {
            i = bundle.getInt(ARG_SECTION_NUMBER)
        }

        viewModel.setIndex(i)
        pageViewModel = viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root =
            inflater.inflate(R.layout.fragment_cadastro_igreja, container, false)
        val textView = root.findViewById<TextView>(R.id.section_label)
        // The observer is tied to the fragment's lifecycle, so updates stop once the fragment is
        // destroyed.
        pageViewModel.getText().observe(
            this
        ) { textView.text = it }
        return root
    }

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Passing the number through arguments lets the system restore it when it recreates the
         * fragment.
         */
        fun newInstance(sectionNumber: Int): PlaceholderFragment {
            val fragment = PlaceholderFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = bundle
            return fragment
        }
    }
}
