/*
 * Shows a list of DocumentData records in a RecyclerView, one inflated item_layout row per record,
 * and opens ShowDocumentActivity for the tapped record. The adapter owns the list and replaces it
 * wholesale through updateList, which then redraws every row.
 */
package com.lorverex.documentsaver

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorverex.documentsaver.activities.ShowDocumentActivity

class DocumentAdapter(private val context: Context) :
    RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {

    /**
     * Backing store for getItemCount and onBindViewHolder. Only updateList changes it, so
     * positions always index into its current contents.
     */
    private val allDocuments = arrayListOf<DocumentData>()

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.category)
        val imageView: ImageView = itemView.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so item_layout's layout params apply.
        val view = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false)
        return DocumentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val data = allDocuments[position]
        holder.textView.text = data.category
        // The listener captures this row's data and is reset on every bind, so a recycled holder
        // opens the record it now shows rather than an earlier one.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ShowDocumentActivity::class.java)
            intent.apply {
                // The three fields travel under these keys and may be null, since DocumentData's
                // fields are nullable.
                putExtra("category", data.category)
                putExtra("documentNumber", data.docNo)
                putExtra("url", data.url)
            }
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return allDocuments.size
    }

    fun updateList(newList: List<DocumentData>) {
        // Clearing first leaves the adapter holding exactly newList's items, so an empty newList
        // leaves no rows.
        allDocuments.clear()
        allDocuments.addAll(newList)
        notifyDataSetChanged()
    }

}
