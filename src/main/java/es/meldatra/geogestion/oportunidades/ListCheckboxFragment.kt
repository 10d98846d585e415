/*
 * Builds a dialog where the user checks any number of options from a string list, with a search
 * box that filters them. Options become ItemCheckboxModel objects in arrOptions, which
 * ListCheckboxAdapter receives and edits in place, while its check callbacks keep
 * currentSelectedItems in step. Pressing OK hands a copy of currentSelectedItems and fieldId to
 * the host, which onAttach requires to implement ListListener. Both buttons then clear the filter
 * so arrOptions again holds every option.
 */
package es.meldatra.geogestion.oportunidades

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.talbetro.mycompany.R
import es.meldatra.geogestion.oportunidades.adapter.ItemCheckboxModel
import es.meldatra.geogestion.oportunidades.adapter.ListCheckboxAdapter

/**
 * Shows listOptions as a checkbox list. Options equal to an entry in selected start out checked.
 * They are kept in the arguments, so the fragment manager can build the dialog again after a turn.
 */
class ListCheckboxFragment() : DialogFragment() {

    /**
     * Packs the values into the arguments bundle; the lazy fields below read them back, so a
     * fragment rebuilt through the empty constructor gets the same data.
     */
    constructor(fieldId: Int, listOptions: Array<String>, selected: List<String>) : this() {
        arguments = Bundle().apply {
            putInt("fieldId", fieldId)
            putStringArray("listOptions", listOptions)
            putStringArrayList("selected", ArrayList(selected))
        }
    }

    private var listener: ListListener? = null
    private var itemsListAdapter: ListCheckboxAdapter? = null
    /**
     * Same list object the adapter filters in place, so it holds only matching items while a
     * search is active; it is filled only while empty.
     */
    private val arrOptions = ArrayList<ItemCheckboxModel>()
    /**
     * Names currently checked, in the order they were checked; preselected names come first, in
     * listOptions order.
     */
    private val currentSelectedItems = ArrayList<String>()
    private val selected by lazy { requireArguments().getStringArrayList("selected")!! }
    private val fieldId by lazy { requireArguments().getInt("fieldId") }
    private val listOptions by lazy { requireArguments().getStringArray("listOptions")!! }

    interface ListListener {
        fun feedbackSelectedItems(fieldId: Int,datos: MutableList<String>)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val rootView = inflater.inflate(R.layout.fragment_list_single_checkitem, null)

        val searchView = rootView.findViewById<SearchView>(R.id.action_search)
        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressbar)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_list_items)
        recyclerView.layoutManager = LinearLayoutManager(context)

        //INIT SEARCHVIEW
        searchView.queryHint = getString(R.string.search_hint)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke refilters; the adapter's Filter computes the match on a worker
                // thread and then swaps the visible list.
                itemsListAdapter!!.filter.filter(newText)

                return false
            }
        })

        // With 10 or more options the search field opens expanded; with 9 or fewer it stays an
        // icon.
        if (10 <= listOptions.count()){
            searchView.isIconified = false
        }

        //INIT PROPERTIES AND LIST
        if (arrOptions.count() <= 0) {
            //POPULATE CHECKBOX LIST, SKIPPING EMPTY OPTIONS
            for (i in 0 until listOptions.count()) {
                val `val` = listOptions[i]
                if (`val` != "") {
                    // Preselect an element
                    val exists = selected.contains(`val`)
                    // For example, listOptions ["A", "", "B"] with selected ["B"] yields two
                    // models, B checked, and currentSelectedItems ["B"].
                    val model = ItemCheckboxModel(`val`, exists)
                    arrOptions.add(model)
                    if (exists) {
                        currentSelectedItems.add(model.name)
                    }
                }
            }
        }
        // The adapter keeps arrOptions itself, not a copy, plus its own backup of the full set for
        // filtering.
        itemsListAdapter =
            ListCheckboxAdapter(
                arrOptions,
                object : ListCheckboxAdapter.OnItemCheckListener {
                    override fun onItemCheck(item: ItemCheckboxModel) {
                        currentSelectedItems.add(item.name)
                        Log.i(TAG, "onItemCheck: $currentSelectedItems")
                    }

                    override fun onItemUncheck(item: ItemCheckboxModel) {
                        currentSelectedItems.remove(item.name)
                        Log.i(TAG, "onItemUncheck: $currentSelectedItems")
                    }
                })
        recyclerView.adapter = itemsListAdapter
        progressBar.visibility = View.INVISIBLE


        builder.setView(rootView)
            .setTitle("")
            .setPositiveButton("OK"
            ) { dialog, id ->
                val result = currentSelectedItems.toMutableList()

                listener!!.feedbackSelectedItems(fieldId, result)
                // Filtering with an empty string refills arrOptions with every option, undoing any
                // search left in place.
                itemsListAdapter?.filter?.filter("")
            }
            .setNegativeButton("Cancel"
            ) { dialog, id ->
                itemsListAdapter?.filter?.filter("")
            }
        return builder.create()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement ListListener; any other context fails here with a
        // ClassCastException carrying its own message.
        listener = try {
            context as ListListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() + "Must implements methods"
            )
        }
    }

    companion object {
        const val TAG = "ListCheckboxFragment"
    }

}
