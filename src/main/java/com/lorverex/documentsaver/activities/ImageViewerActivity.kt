/*
 * Shows one image full screen: the "url" intent extra is handed to Glide, which loads it into the
 * showImage view of the inflated binding.
 */
package com.lorverex.documentsaver.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.lorverex.documentsaver.databinding.ActivityImageViewerBinding

class ImageViewerActivity : AppCompatActivity() {

    private lateinit var binding : ActivityImageViewerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityImageViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // toString() turns a missing extra into the text "null" instead of a null value.
        val imgUrl = intent.getStringExtra("url").toString()

        Glide.with(this)
            .load(imgUrl)
            .into(binding.showImage)

    }
}
