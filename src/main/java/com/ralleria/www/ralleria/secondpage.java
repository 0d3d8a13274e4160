/*
 * Shows one hadith fetched from a web API and lets the user share it as an image. The next button
 * calls getDatafromdatabase, whose Retrofit callback writes the book name, content, narrator and
 * number into two sets of text views. The share button briefly reveals the second set and renders
 * the scroll view's content through getBitmapFromView. It writes that image as a PNG, named with
 * getTodaysDate, into the external cache and sends it through a FileProvider URI, then hides the
 * extra views again. Nothing is fetched until the next button is first pressed.
 */
package com.ralleria.www.ralleria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class secondpage extends AppCompatActivity {

    public static int REQUEST_PERMISSIONS = 1;
    Button nxtbutton;

    boolean boolean_permission;
    boolean boolean_save;
    TextView hadees_name;
    TextView hadees_content;
    TextView hadees_refrence;
    TextView hadees_no;
    /**
     * These are second copies of book name, narrator and number; the share handler makes them
     * visible only for the capture and hides them again afterwards.
     */
    TextView bookname;
    TextView refer;
    TextView id_hadees;
    LinearLayout id_block;

    private ShareActionProvider mShareActionProvider;

    Bitmap bitmap;

    protected ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondpage);

        // Field names and view ids do not line up: hadees_name shows R.id.refrence and
        // hadees_refrence shows R.id.name, and onResponse fills them by field.
        hadees_name=findViewById(R.id.refrence);
        hadees_content=findViewById(R.id.content);
        hadees_no=findViewById(R.id.no);
        hadees_refrence=findViewById(R.id.name);
        bookname=findViewById(R.id.Bookname);
        refer=findViewById(R.id.refer);
        id_hadees=findViewById(R.id.id_hadees);
        id_block=findViewById(R.id.Id_block);

        nxtbutton=findViewById(R.id.nextbtn);
        Button share=findViewById(R.id.sharebtn);
        scrollView=findViewById(R.id.Scroll);
        nxtbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press starts a new network request, and the views change whenever its
                // response arrives.
                getDatafromdatabase();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These views are revealed before the capture so the book name, narrator and
                // number are drawn into the bitmap.
                bookname.setVisibility(View.VISIBLE);
                refer.setVisibility(View.VISIBLE);
                id_block.setVisibility(View.VISIBLE);
                // The first child's size is used, so the bitmap holds the whole scrolled content
                // rather than only the visible part; this runs outside the try, so a missing child
                // is not caught here.
                bitmap = getBitmapFromView(scrollView,scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());

                nxtbutton.setVisibility(View.INVISIBLE);
                scrollView.setDrawingCacheEnabled(true);

                // The random suffix keeps two shares in the same minute from reusing a name; below
                // API 24 getTodaysDate returns null, which concatenation turns into the text null.
                String fileName=getTodaysDate()+"_"+Math.random();

                FileOutputStream outStream = null;
                try {
                    // getUriForFile below succeeds only if the provider's configured paths cover
                    // this external cache directory.
                    File file = new File(getApplicationContext().getExternalCacheDir(), fileName+".png");
                    outStream = new FileOutputStream(file);
                    // Quality 100 has no effect because PNG is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                    file.setReadable(true, false);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws and the catch below reports it, so nothing is
                    // shared.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(secondpage.this, "com.beaconites.hadith.provider", file));
                    intent.putExtra(Intent.EXTRA_TEXT,"I got this Hadith from 'Tell me a hadith' app. You can download the app here and read tons of authentic hadith \n https://play.google.com/store/apps/details?id=com.example.sharingapp ");
                    intent.putExtra(Intent.EXTRA_TITLE,"Hadith App");

                    intent.setType("image/*");
                    startActivity(Intent.createChooser(intent, "choose one"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(secondpage.this, "Could not share", Toast.LENGTH_SHORT).show();
                    // The stream is still open here only if the failure came after it was opened
                    // and before the close above.
                    if (outStream != null) try { outStream.close(); } catch (IOException ignored) { }
                }
                // This runs after the try whether sharing succeeded or not, so the screen is
                // always restored to its normal state.
                scrollView.setVisibility(View.VISIBLE);
                nxtbutton.setVisibility(View.VISIBLE);

                bookname.setVisibility(View.INVISIBLE);
                refer.setVisibility(View.INVISIBLE);
                id_block.setVisibility(View.INVISIBLE);
                scrollView.setDrawingCacheEnabled(false);
            }
        });

    }

    /**
     * Builds a fresh Retrofit client on every call and fetches one Result asynchronously; on
     * Android the callback runs on the main thread, so it can set the text views directly.
     */
    public void getDatafromdatabase(){

        Retrofit.Builder builder=new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit= builder.build();

        APIinterface client=retrofit.create(APIinterface.class);

        Call<Result> call=client.gethadees();
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // body() is null for a non-2xx response, which is shown as a failure.
                if (response.body() == null) {
                    // Passing null is harmless because onFailure ignores the throwable, so any
                    // failure is reported as no connection.
                    onFailure(call, null);
                    return;
                }
                // The same values fill both the on-screen views and their share-only copies, so
                // the captured image matches the screen.
                hadees_name.setText(response.body().getBookName());
                bookname.setText(response.body().getBookName());

                hadees_content.setText(response.body().getContent());
                hadees_refrence.setText(response.body().getNarratedBy());
                hadees_no.setText(response.body().getHadeesno());
                refer.setText(response.body().getNarratedBy());
                id_hadees.setText(response.body().getHadeesno());
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Toast.makeText(secondpage.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Paints the view's background, or plain white when it has none, and then the view itself onto
     * a new ARGB_8888 bitmap; the parameters take height before width, while createBitmap takes
     * width first.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Formats the current time as day, month name, year and 12-hour time with AM/PM, separated by
     * commas, for use in file names, and returns null below API 24.
     */
    private String getTodaysDate() {

        // android.icu.util.Calendar is only available from API 24
        final Calendar cal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Calendar.getInstance() : null;

        String date;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            date = new SimpleDateFormat("dd,MMMM,yyyy hh,mm,a").format(cal.getTime());
        } else {
            date = null;
        }
        return date;
    }
}
