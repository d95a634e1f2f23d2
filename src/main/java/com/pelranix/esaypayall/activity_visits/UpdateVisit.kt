/*
 * Opens an existing visit for editing. It copies title, contact, address, remark, description and
 * image from the launching Intent's extras into the form, and loads the image with Glide when one
 * is supplied.
 */
package com.pelranix.esaypayall.activity_visits

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R

class UpdateVisit : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_visit)

        // getStringExtra returns null for any extra the caller did not put in the Intent.
        val title = intent.getStringExtra("title")
        val contact = intent.getStringExtra("contact")
        val address = intent.getStringExtra("address")
        val remark = intent.getStringExtra("remark")
        val discription = intent.getStringExtra("discription")
        val image = intent.getStringExtra("image")
        intent.getStringExtra("visitID")

        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etUpdateTitle).setText(title)
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etUpdateContact).setText(contact)
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etUpdateAddress).setText(address)
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etUpdateRemark).setText(remark)
        findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etUpdateDiscription).setText(discription)

        // Glide runs only when an image extra exists; otherwise the ImageView keeps what the
        // layout gives it.
        if (image != null) {
            Glide.with(this).load(image).into(findViewById<android.widget.ImageView>(R.id.updateVisitImage))
        }
    }


}
