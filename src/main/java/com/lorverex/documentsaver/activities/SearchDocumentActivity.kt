/*
 * Searches the signed-in user's documents by category. onCreate points reference at the node named
 * by the Firebase uid and registers a listener on its "Documents" child, which rebuilds list from
 * every snapshot. Each edit of the search bar then filters list into a new list for the
 * DocumentAdapter, shown in a two-column grid. The listener is kept in a field so onDestroy can
 * detach it from the same path.
 */
package com.lorverex.documentsaver.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.DocumentAdapter
import com.lorverex.documentsaver.DocumentData
import com.lorverex.documentsaver.databinding.ActivitySearchDocumentBinding
import java.util.ArrayList
import java.util.Locale

class SearchDocumentActivity : AppCompatActivity() {

    private lateinit var binding : ActivitySearchDocumentBinding
    private var reference: DatabaseReference? = null
    private var list = ArrayList<DocumentData>()
    private lateinit var listener: ValueEventListener
    private lateinit var adapter: DocumentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.myToolbar)
        supportActionBar!!.apply {
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowHomeEnabled(true)
        }

        // If no user is signed in, uid is null and toString() makes the child key the text "null".
        reference = FirebaseDatabase.getInstance().getReference().child(Firebase.auth.uid.toString())
        // list stays empty until the first snapshot arrives, so text typed before then matches nothing.
        getDocuments()

        binding.apply {
            recyclerViewSearch.layoutManager = GridLayoutManager(this@SearchDocumentActivity, 2)
            adapter = DocumentAdapter(this@SearchDocumentActivity)
            recyclerViewSearch.adapter = adapter
            searchBar.addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    val text = editable.toString()
                    filter(text)
                }

            })
        }
    }

    /**
     * Case-insensitive substring match on category in the default locale: typing "pan" keeps a
     * document with category "PAN Card". Empty text keeps nothing, so clearing the bar clears the
     * grid instead of showing everything.
     */
    private fun filter(text: String) {
        val filterData = ArrayList<DocumentData>()
        filterData.clear()

        for (item in list) {
            if (text == "") {
                filterData.clear()
            }
            else if (item.category!!.lowercase(Locale.getDefault())
                    .contains(text.lowercase(Locale.getDefault()))) {
                filterData.add(item)
            }
        }
        // updateList receives a fresh list each time, never the list field itself.
        adapter.updateList(filterData)
    }

    private fun getDocuments() {
        listener = reference!!.child("Documents").addValueEventListener(object: ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // Assigning a new list drops the old entries; the grid is not refiltered, so
                // results change only on the next edit of the search text.
                list = ArrayList()
                for (dataSnapshot in snapshot.children) {
                    val data = dataSnapshot.getValue(DocumentData::class.java)
                    // Children that map to null are skipped.
                    if (data != null) {
                        list.add(data)
                    }
                }
            }

            // A cancelled read is ignored and list keeps its last contents.
            override fun onCancelled(error: DatabaseError) {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        reference!!.child("Documents").removeEventListener(listener)
    }
}
