/*
 * Lets the user write a new analysis of a profile or edit one of their own, above a paged list of
 * their analyses. The fragment keeps only the editor target (analysisId) and a loading flag.
 * Listing, saving and the saved result come from the activity-scoped view model through listFlow
 * and detailFlow. A successful save updates the edited row, sets the activity result with the
 * saved id and content, then resets the editor to a new analysis. Cards' edit icons load their
 * analysis into the editor.
 */
package pdb.app.profilebase.analysis

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseAdapter
import pdb.app.profilebase.R
import pdb.app.profilebase.widgets.AppTopBar
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.wording.R as WordingR
import unnamed.ListState
import unnamed.OnItemChildClickListener
import unnamed.formatCount

/**
 * The editor of an analysis of a profile, over the user's posted analyses of it: a new analysis,
 * or an edit of the given one or of a card's (its edit icon). Saving goes through the activity's
 * [AnalysisVoteEditMainViewModel]; the saved analysis is the activity's result ("id", "content").
 */
class AnalysisAddOrEditFragment : Fragment(R.layout.fragment_analysis_add_or_edit), OnItemChildClickListener {
    /**
     * Scoped to the activity, so its listFlow and detailFlow are the same ones other screens of
     * that activity use.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[AnalysisVoteEditMainViewModel::class.java] }
    /**
     * A required argument: if profileId is missing, the first access throws.
     */
    private val profileId by lazy { requireArguments().getString("profileId")!! }
    private val adapter = MyAnalysisAdapter()
    /**
     * Null means the next save creates a new analysis; only edit changes it.
     */
    private var analysisId: String? = null
    /**
     * Stops loadMore from starting a second load while one is still running.
     */
    private var loading = false
    private lateinit var input: EditText
    private lateinit var title: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        input = view.findViewById<EditText>(pdb.app.base.R.id.etInput)!!
        title = view.findViewById<TextView>(R.id.tvTitle)!!
        val count = view.findViewById<TextView>(R.id.tvCharacterCount)!!
        // The counter follows every change, including setText from edit; a null Editable counts as
        // 0.
        input.doAfterTextChanged { count.text = getString(WordingR.string.characters_x, (it?.length ?: 0).formatCount()) }
        // input and title must be bound before this call, since edit writes to both.
        edit(requireArguments().getString("id"), requireArguments().getString("content"))
        // Applied after edit, so a passed title overrides the add or edit heading.
        requireArguments().getString("title")?.let { title.text = it }
        view.findViewById<AppTopBar>(R.id.titleBar)!!.setClickListener { requireActivity().finish() }
        view.findViewById<View>(R.id.tvSave)!!.setOnClickListener {
            val text = input.text.toString().trim()
            // Text that is blank after trimming is not saved; a null analysisId saves it as new.
            if (text.isNotEmpty()) viewModel.saveAnalysis(profileId, analysisId, text)
        }

        val list = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        adapter.setOnItemChildClickListener(this)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) returning false means the list is at its bottom, which
                // requests the next page.
                if (!recyclerView.canScrollVertically(1)) loadMore()
            }
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // States whose data is not a list leave the adapter unchanged.
            viewModel.listFlow.collect { state ->
                @Suppress("UNCHECKED_CAST")
                (state.data as? List<AnalysisDetailData>)?.let { adapter.setDatas(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.detailFlow.collect { state ->
                val saved = state.data as? AnalysisDetailData
                // Only a successful state that carries an analysis counts as a finished save.
                if (state.state != ListState.SUCCESS || saved == null) return@collect
                // An edited analysis is updated in its row; a new one is not added to the list
                // here.
                if (analysisId != null) adapter.updateAnalysis(saved)
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("id", saved.id()).putExtra("content", saved.content))
                viewModel.clearDetail()
                edit(null, null)
            }
        }
        loadMore()
    }

    /** The editor takes the analysis [id] with its [content], or a new one. */
    private fun edit(id: String?, content: CharSequence?) {
        analysisId = id
        title.setText(if (id == null) WordingR.string.add_analysis else WordingR.string.edit_analysis)
        input.setText(content)
    }

    /** The next page of the user's analyses, unless one is loading. */
    private fun loadMore() {
        if (loading) return
        loading = true
        viewLifecycleOwner.lifecycleScope.launch {
            // The flag follows each emitted state. LOADING keeps it true; any other state, such as
            // SUCCESS or ERROR, clears it so the next bottom scroll can load again.
            viewModel.loadAnalyses(profileId).collect { loading = it.state == ListState.LOADING }
        }
    }

    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // this.adapter is the fragment's list adapter, not the parameter. A position without an
        // item is ignored.
        val item = this.adapter.getItem(position) ?: return
        // Only the edit icon reacts; it loads that analysis's id and content into the editor.
        if (view.id == R.id.ivEdit) edit(item.id(), item.content())
    }

    companion object {
        fun newInstance(
            profileId: String,
            id: String?,
            content: String?,
            title: String? = null,
            functions: ArrayList<out Parcelable>? = null,
        ) = AnalysisAddOrEditFragment().apply {
            // These keys match the ones onViewCreated reads; a null id and content open the editor
            // on a new analysis.
            arguments = bundleOf("profileId" to profileId, "id" to id, "content" to content, "title" to title, "functions" to functions)
        }
    }
}
