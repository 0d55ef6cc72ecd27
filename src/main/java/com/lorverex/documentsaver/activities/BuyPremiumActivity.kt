/*
 * Sells a one-time in-app product through the Play Billing library and, once the purchase is
 * acknowledged, marks the signed-in user under the "PRO Users" database node. Tapping subscribe
 * connects the BillingClient, which on success queries the product details and launches the
 * purchase flow. The purchases listener set in onCreate then hands each completed purchase to
 * verifySubPurchase. onResume also re-checks owned purchases and acknowledges any left
 * unacknowledged. billingClient is built in onCreate, and every later method relies on it being
 * set.
 */
package com.lorverex.documentsaver.activities

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.R
import com.lorverex.documentsaver.databinding.ActivityBuyPremiumBinding

class BuyPremiumActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBuyPremiumBinding
    /**
     * Nullable but assigned in onCreate before any click or onResume, so the !! uses below depend
     * on that order.
     */
    private var billingClient: BillingClient? = null
    private lateinit var settings: SharedPreferences
    private var databaseReference: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.layout_background)))
        supportActionBar!!.title = "Docwise PRO"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Each user's flag is stored as a child of this node, keyed by their auth uid.
        databaseReference = FirebaseDatabase.getInstance().reference.child("PRO Users")

        // enablePendingPurchases lets purchases arrive in a pending state. The listener grants
        // access only for PURCHASED ones and reports any other state, such as pending, as
        // unsuccessful.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener { billingResult, list ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (purchases in list) {
                        if (purchases.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            Toast.makeText(this, "Successful", Toast.LENGTH_SHORT).show()
                            verifySubPurchase(purchases)
                        } else {
                            Toast.makeText(this, "UnSuccessful", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }.build()

        binding.subscribe.setOnClickListener {
            establishConnection()
        }

    }

    /**
     * Starts the billing service connection. Only an OK setup result moves on to showProducts; any
     * other setup code ends the flow without a message.
     */
    fun establishConnection() {
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showProducts()
                }
            }

            // A dropped connection is retried by calling establishConnection again, which on
            // success re-runs showProducts.
            override fun onBillingServiceDisconnected() {
                establishConnection()
            }

        })
    }

    fun showProducts() {
        val skuList = ArrayList<String>()
        // The single product ID queried, typed INAPP, so it is a one-time purchase rather than a
        // subscription.
        skuList.add("docwise")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        billingClient!!.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    // Filters to the requested ID, so only matching details start the purchase
                    // flow.
                    if (skuDetails.sku == "docwise") {
                        launchPurchaseFlow(skuDetails)
                    }
                }
            }
        }
    }

    /**
     * Builds flow params from the queried details and shows the platform purchase sheet. The
     * outcome arrives in the listener set in onCreate, not here.
     */
    private fun launchPurchaseFlow(skuDetailsParams: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsParams)
        val billingResult = billingFlowParams.build()
        billingClient!!.launchBillingFlow(this, billingResult)

    }

    /**
     * Acknowledges the purchase by its token; only after an OK acknowledgement is the value "Yes"
     * written under the user's uid. The log lines below run at once, before the asynchronous
     * acknowledgement returns.
     */
    private fun verifySubPurchase(purchases: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchases.purchaseToken).build()
        billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The success toast appears only after the database write completes.
                databaseReference!!.child(Firebase.auth.uid.toString()).setValue("Yes")
                    .addOnSuccessListener {
                        Toast.makeText(this, "You are Docwise PRO user now.", Toast.LENGTH_SHORT)
                            .show()
                    }
            }
        }
        Log.d("purchaselog", "Purchase Time: ${purchases.purchaseTime}")
        Log.d("purchaselog", "Purchase OrderID: ${purchases.orderId}")
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so a purchase completed outside the listener path still reaches
        // verifySubPurchase. Already acknowledged purchases are skipped, which avoids a second
        // database write.
        billingClient!!.queryPurchasesAsync(
            BillingClient.SkuType.INAPP
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                    // Acknowledge any purchase that is completed but not yet acknowledged
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged) {
                            verifySubPurchase(purchase)
                        }
                    }
                }
            }
        }

    }
}
