/*
 * Shows a screen whose register button opens Register, passing on the phone extra this activity
 * was started with. The on-screen back icon closes the screen, while the system back action does
 * not.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.caldedex.driver.R
import com.caldedex.driver.extra.Keys
import kotlinx.android.synthetic.main.activity_verify.*

class Verify : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)

        btn_register_now.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                var intent = Intent(this@Verify,Register::class.java)
                // The phone value is read from the launching intent, so if that extra is missing,
                // null is forwarded.
                intent.putExtra(Keys.phone,getIntent().getStringExtra(Keys.phone))
                startActivity(intent)
            }

        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    // The system back action is ignored on this screen
    override fun onBackPressed() {

    }
}
