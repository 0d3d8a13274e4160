/*
 * Splash screen that plays an animation on the splash image and waits four seconds on a background
 * thread. It then opens secondpage and closes itself.
 */
package com.ralleria.www.ralleria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageView frame= findViewById(R.id.splash);

        Animation transaction_anim= AnimationUtils.loadAnimation(this,R.anim.transaction );

        frame.startAnimation(transaction_anim);

        // The wait runs on its own thread so the UI thread stays free to draw the animation.
        Thread timer=new Thread(){
            @Override
            public void run() {
                try {
                    sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    // This sits inside finally, so an interrupted sleep still moves on to the next
                    // screen.
                    Intent mainintent=new Intent(MainActivity.this,secondpage.class);
                    // Back during the wait finishes the splash; the app then stays closed.
                    if (!isFinishing())
                        startActivity(mainintent);
                    // Finishing removes the splash from the back stack, so Back from secondpage
                    // does not return here.
                    finish();
                }
            }
        };
        timer.start();

    }
}
