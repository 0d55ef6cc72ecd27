/*
 * Shows the signed-in user's documents in a two-column grid, read live from the Realtime Database
 * under the user's uid and Documents, and offers a dialog for adding a PDF or image document.
 * getDocuments registers a listener that rebuilds the list on every change, passes it to the
 * adapter and records totalDoc. When documents exist, it also reads the user's entry under PRO
 * Users into checkPro. The add buttons pass checkPro and totalDoc to AddDocumentActivity as they
 * stand at the time of the click.
 */
package com.lorverex.documentsaver.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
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
import com.lorverex.documentsaver.R
import com.lorverex.documentsaver.activities.AddDocumentActivity
import com.lorverex.documentsaver.activities.SearchDocumentActivity
import com.lorverex.documentsaver.databinding.FragmentDocumentBinding

class DocumentFragment : Fragment() {

    private lateinit var binding: FragmentDocumentBinding
    private lateinit var adapter: DocumentAdapter
    private lateinit var list : ArrayList<DocumentData>
    /**
     * Stays null until the PRO Users value arrives, and it is not read from the database while the
     * user has no documents.
     */
    var checkPro: String? = null
    /**
     * reference is the user's own node, keyed by the Firebase auth uid, while mReference is the
     * PRO Users node, whose children are also looked up by uid.
     */
    private lateinit var reference: DatabaseReference
    private lateinit var mReference: DatabaseReference
    private lateinit var dialog : Dialog
    /**
     * Kept in a field so onDestroyView can remove the same listener instance that getDocuments
     * added.
     */
    private lateinit var valueEventListener: ValueEventListener
    /**
     * Null until the first Documents snapshot is delivered; after that it holds the number of
     * entries that mapped to DocumentData.
     */
    private var totalDoc :Int?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDocumentBinding.inflate(layoutInflater)
        reference =
            FirebaseDatabase.getInstance().reference.child("${Firebase.auth.uid}")
        mReference = FirebaseDatabase.getInstance().reference.child("PRO Users")

        binding.recyclerView.layoutManager = GridLayoutManager(context,2)
        adapter = DocumentAdapter(requireContext())
        binding.recyclerView.adapter = adapter
        // Runs after the adapter is set, because its callback passes results to
        // adapter.updateList.
        getDocuments()
        dialog = Dialog(requireContext())
        binding.addDocument.setOnClickListener {
            // The popup layout is set again on each click, so each time the dialog opens its
            // buttons are new views with new listeners.
            dialog.setContentView(R.layout.document_type_popup)
           val addPdf = dialog.findViewById<Button>(R.id.addPdf)
            val addImage = dialog.findViewById<Button>(R.id.addImage)
            addPdf.setOnClickListener {
                val intent = Intent(context, AddDocumentActivity::class.java)
                intent.putExtra("check", "pdf")
                intent.putExtra("checkPro", checkPro)
                intent.putExtra("totalDoc", totalDoc)
                startActivity(intent)
                dialog.dismiss()
            }
            addImage.setOnClickListener {
                val intent = Intent(context, AddDocumentActivity::class.java)
                intent.putExtra("check", "image")
                intent.putExtra("checkPro", checkPro)
                intent.putExtra("totalDoc", totalDoc)
                startActivity(intent)
                dialog.dismiss()
            }
            // A transparent window background lets only the popup layout's own background show.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

        }
        binding.searchBar.setOnClickListener {
            startActivity(Intent(context,SearchDocumentActivity::class.java))
        }


        return binding.root
    }

    private fun getDocuments() {
        valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A new list is built on each change, so the adapter gets a full replacement
                // rather than entries appended to old ones.
                list = ArrayList()
                for (dataSnapshot in snapshot.children) {
                    val myData = dataSnapshot.getValue(DocumentData::class.java)
                    // Children for which getValue returns null are skipped and left out of
                    // totalDoc.
                    if (myData != null) {
                        binding.emptyImage.visibility = View.GONE
                        list.add(myData)
                    }
                }
                adapter.updateList(list)
                totalDoc = list.size
                Log.d("dbharry", totalDoc.toString())
                // With no documents the PRO Users lookup is skipped, so checkPro keeps its earlier
                // value, which is null on the first load.
                if (list.isEmpty()) {
                    binding.emptyImage.visibility = View.VISIBLE
                    binding.shimmerViewContainer.stopShimmer()
                    binding.shimmerLayout.visibility = View.GONE

                } else {
                    Log.d("dbharry", "Enter")
                    mReference.child("${Firebase.auth.uid}")
                        .addValueEventListener(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                // checkPro is read as a plain String value stored at PRO Users
                                // under the user's uid.
                                checkPro = snapshot.value as String
                                Log.d("dbharry", checkPro.toString())
                            }

                            override fun onCancelled(error: DatabaseError) {
                                Log.d("dbharry", "Error")
                            }
                        })
                }
                binding.shimmerViewContainer.stopShimmer()
                binding.shimmerLayout.visibility = View.GONE
            }

            override fun onCancelled(error: DatabaseError) {
                // On a read error the empty image and the database's message are shown, so the
                // screen does not stay on the loading shimmer.
                binding.emptyImage.visibility = View.VISIBLE
                binding.shimmerViewContainer.stopShimmer()
                binding.shimmerLayout.visibility = View.GONE
                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
            }

        }

        // The listener stays registered after the first result, so later edits under Documents
        // refresh the grid and totalDoc, until the view is destroyed.
        reference.child("Documents").addValueEventListener(valueEventListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener when the view is destroyed stops its callbacks from writing to a
        // binding whose view is gone.
        reference.child("Documents").removeEventListener(valueEventListener)
    }


}
