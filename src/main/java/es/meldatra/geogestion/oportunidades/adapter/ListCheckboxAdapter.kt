/*
 * Binds ItemCheckboxModel items to checkbox rows and filters them by text. listOptions is the
 * visible list and listOptionsFull a backup of every item; both reference the same model objects,
 * so a state checked while filtered persists after the filter is cleared. Checkbox clicks toggle
 * the model at the row's position and report it through OnItemCheckListener. The filter rebuilds
 * listOptions from the backup and redraws all rows.
 */
package es.meldatra.geogestion.oportunidades.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.talbetro.mycompany.R

class ListCheckboxAdapter(listOptions: MutableList<ItemCheckboxModel>,
                             onItemCheckListener:
                             OnItemCheckListener
) : RecyclerView.Adapter<ListCheckboxAdapter.ListOptionsHolder>(), Filterable, View.OnClickListener {
    interface OnItemCheckListener {
        fun onItemCheck(item: ItemCheckboxModel)
        fun onItemUncheck(item: ItemCheckboxModel)
    }
    private var listener: View.OnClickListener? = null
    var listOptions: MutableList<ItemCheckboxModel>
    var onItemCheckListener: OnItemCheckListener
    /**
     * Every item passed in; filtering reads from here and never modifies it.
     */
    var listOptionsFull: ArrayList<ItemCheckboxModel>

    init {
           this.listOptions = listOptions
           this.onItemCheckListener = onItemCheckListener
           // The ArrayList copy holds the same item references, so later clears of listOptions do
           // not empty this backup.
           this.listOptionsFull = ArrayList<ItemCheckboxModel>(this.listOptions)
           // Initialize and populate array backup for Filtered search
           listOptionsFull = ArrayList<ItemCheckboxModel>(this.listOptions)
       }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListOptionsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_status, parent, false)
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.setOnClickListener(this)

        return ListOptionsHolder(view)
    }

    /**
     * Tags the checkbox with the bound position; each bind installs a new click listener that
     * reads that tag once, when it is created.
     */
    override fun onBindViewHolder(holder: ListOptionsHolder, position: Int) {
        val model = listOptions[position]
        holder.tvListText.text = listOptions[position].name
        holder.checkboxItem.isChecked = listOptions[position].checked
        holder.checkboxItem.tag = position

        /* Check for clicks on checkbox */
        holder.checkboxItem.setOnClickListener(object : View.OnClickListener {
            inner class VerifyCheck {
                var pos = holder.checkboxItem.tag as Int
            }

            val verifyCheck = VerifyCheck()
            override fun onClick(v: View) {
                // Flips the stored state and notifies the listener, e.g. an unchecked item at
                // position 2 becomes checked and onItemCheck receives it.
                if (listOptions[verifyCheck.pos].checked) {
                    listOptions[verifyCheck.pos].checked = false
                    onItemCheckListener.onItemUncheck(model)
                } else {
                    listOptions[verifyCheck.pos].checked = true
                    onItemCheckListener.onItemCheck(model)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return listOptions.size
    }

    override fun onClick(view: View) {
        if (listener != null) listener!!.onClick(view)
    }

    private val filterByText: Filter = object : Filter() {
        // Empty text copies the whole backup; otherwise keeps items whose lowercase name contains
        // the trimmed lowercase text, so " Ma " keeps "Madrid" and "Palma".
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var filteredList: MutableList<ItemCheckboxModel>

            if (constraint.isEmpty()) {
                filteredList = mutableListOf<ItemCheckboxModel>()
                filteredList.addAll(listOptionsFull)
            } else {
                filteredList = mutableListOf<ItemCheckboxModel>()
                val filterPattern = constraint.toString().lowercase().trim { it <= ' ' }
                for (item in listOptionsFull) {
                    if (item.name.lowercase().contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }
            }
            val results = FilterResults()
            results.values = filteredList

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the main thread; clearing and refilling the list in place also changes the
            // list the constructor received, here the fragment's arrOptions.
            listOptions.clear()
            listOptions.addAll(results.values as Collection<ItemCheckboxModel>)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {

        return filterByText
    }

    /**
     * Holds the row's label and checkbox views, looked up once per inflated row.
     */
    inner class ListOptionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvListText: TextView = itemView.findViewById(R.id.txt_item_list_status)
        var checkboxItem: CheckBox = itemView.findViewById(R.id.checkBox_item_status)
        fun setOnClickListener(onClickListener: View.OnClickListener?) {
            itemView.setOnClickListener(onClickListener)
        }

    }
}
