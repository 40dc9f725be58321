/*
 * Displays one news item: it reads the title, body, date and image extras sent by News, fills the
 * three text views and loads the image address through Picasso.
 */
package com.belsator.customer;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsator.customer.objects.CTextView;
import com.squareup.picasso.Picasso;

public class NewsDetails extends AppCompatActivity {
	public ImageView image;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.news_detail);
        
        String title=getIntent().getStringExtra("title");
        String body=getIntent().getStringExtra("body");
        String date=getIntent().getStringExtra("date");
        String img=getIntent().getStringExtra("img");
        
        image=(ImageView)findViewById(R.id.img);
        TextView titleText=(CTextView)findViewById(R.id.title);
        TextView bodyText=(CTextView)findViewById(R.id.body);
        TextView dateText=(CTextView)findViewById(R.id.date);
        
        titleText.setText(title);
        bodyText.setText(body);
        dateText.setText(date);
        try {
			// A null callback means no success or error hook. An empty address makes Picasso
			// throw; the exception is swallowed and the image view is left unchanged.
			Picasso.with(NewsDetails.this).load(img).into(image,null);
		}catch (Exception r){}
    }
}
