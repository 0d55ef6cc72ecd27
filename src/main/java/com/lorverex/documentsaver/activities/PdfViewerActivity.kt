/*
 * Displays a PDF fetched over HTTP: onCreate reads the "url" and "category" extras, titles the
 * action bar with the category and starts a PdfDownload task. The task opens the connection on a
 * background thread and returns a buffered stream, or null on a non-200 status or IOException.
 * onPostExecute then either shows a toast or streams the bytes into the PDFView.
 */
package com.lorverex.documentsaver.activities

import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.lorverex.documentsaver.R
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PdfViewerActivity : AppCompatActivity() {

    private var url: String? = null
    private var category: String? = null
    private var pdfView: PDFView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        // The !! calls throw if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        url = intent.getStringExtra("url")
        category = intent.getStringExtra("category")

        supportActionBar!!.title = category

        pdfView = findViewById(R.id.pdfView)
        val download = PdfDownload()
        // A null url makes URL() throw MalformedURLException, an IOException, so it ends in the
        // toast rather than a crash.
        download.execute(url)
    }


    private inner class PdfDownload : AsyncTask<String, Void, InputStream?>() {
        /**
         * Runs on the main thread after doInBackground, so touching the view and showing a Toast
         * here is allowed.
         */
        override fun onPostExecute(inputStream: InputStream?) {
            if (inputStream == null) {
                Toast.makeText(this@PdfViewerActivity, "something went wrong", Toast.LENGTH_SHORT).show()
                return
            }
            pdfView!!.fromStream(inputStream).load()
        }

        override fun doInBackground(vararg strings: String?): InputStream? {
            var inputStream: InputStream? = null
            try {
                val url = URL(strings[0])
                val urlConnection = url.openConnection() as HttpURLConnection
                // Only HTTP_OK (200) is accepted. Any other status returns null without an exception.
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = BufferedInputStream(urlConnection.inputStream)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return inputStream
        }
    }

}
