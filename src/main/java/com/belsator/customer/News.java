/*
 * Shows a news list. On creation it sets the screen's logo by province, draws whatever news the
 * shared AppConfig.news list already holds, and then asks the server for fresh items with a
 * GetNews SOAP call. The callback parses the JSON reply, replaces the shared list, saves it in
 * default shared preferences, and redraws through populateList. Tapping an item reads the
 * NewsEntity stored as the view's tag and opens NewsDetails with its title, body, date and image
 * as extras.
 */
package com.belsator.customer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.NewsEntity;

import app.ui.AppConfig;
import app.ui.AppConfig.Province;
import app.ui.adapters.NewsAdapter;
import app.support.DataCallback;
import app.support.SoapRequester;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class News extends AppCompatActivity implements View.OnClickListener{
	public ListView listView;
	public ProgressBar progressBar;
	public CTextView emptyMessage;
	public NewsAdapter adapter;
	public SharedPreferences preferences;
	public SoapRequester apiClient=new SoapRequester();
	public SharedPreferences.Editor editor;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.news);
        
        // Picks the logo by province; Kerman_Shomal also rewrites the shared server address before
        // the news request below is sent. A province that matches no branch keeps the layout's
        // logo.
        if (AppConfig.selectedProvince.equals(Province.Kerman_Shomal)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_semnan);
			AppConfig.serverAddress="203.0.113.10:7072";
			
		}else if (AppConfig.selectedProvince.equals(Province.Bojnord)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_bojnord);
		}else if (AppConfig.selectedProvince.equals(Province.Kordestan)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_kord);
		}else if (AppConfig.selectedProvince.equals(Province.Kerman_Jonob)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_kerj);
		}else if (AppConfig.selectedProvince.equals(Province.Birjand)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_birjand);
		}else if (AppConfig.selectedProvince.equals(Province.Ostan_Khorasan)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_ostan);
		}else if (AppConfig.selectedProvince.equals(Province.ADF) || AppConfig.selectedProvince.equals(Province.Semnan)){
			ImageView image=(ImageView)findViewById(R.id.logo);
			image.setImageResource(R.drawable.logo_semnan);
		}
        
        preferences=PreferenceManager.getDefaultSharedPreferences(News.this);
        editor=preferences.edit();
        
        listView=(ListView)findViewById(R.id.lst);
        progressBar=(ProgressBar)findViewById(R.id.prg);
        emptyMessage=(CTextView)findViewById(R.id.txttitle);
        
        // Draws the cached list first, so the screen has content before the reply arrives;
        // AppConfig.news must not be null here.
        populateList();
        
        // Clears the unread counter as soon as the screen opens; commit writes synchronously.
        editor.putInt("news_count", 0);
	    editor.commit();
        
        ArrayList<PropertyInfo> params=new ArrayList<>();
    	PropertyInfo p=new PropertyInfo();
    	p.name="group";
    	p.setValue("1");
    	// The value is the string "1" while the declared type is Integer.
    	p.type=Integer.class;
    	params.add(p);
    	
    	// Both the list and the empty message stay hidden until the reply is handled.
    	emptyMessage.setVisibility(View.GONE);
    	listView.setVisibility(View.GONE);
    	apiClient.execute2(News.this, "GetNews", params, new DataCallback() {
			
			@Override
			public void onDataReady(String result, Object data) {
				try {
					progressBar.setVisibility(View.GONE);
					Type type = new TypeToken<List<NewsEntity>>() { }.getType();
					// Gson yields null for empty input and throws on malformed JSON; in either
					// case the cached list stays in place.
					ArrayList<NewsEntity> res=new Gson().fromJson(result,type);
					
					if (res!=null){
						AppConfig.news=res;
						// Stores the new list as JSON so it can be restored later, and resets the
						// counter again.
						editor.putString("news", new Gson().toJson(AppConfig.news));
						editor.putInt("news_count", 0);
					    editor.commit();
					}
				}catch (Exception e){}
				// Runs even after a failed parse, redrawing with whatever list is held.
				refreshNewsList(News.this);
			}
		});
    }
	
	public static void refreshNewsList(News c) {
		c.populateList();
	}
	public final void populateList(){
        // A new adapter is built on every call, so the view always reflects the list
        // AppConfig.news currently points to.
        adapter=new NewsAdapter(News.this,AppConfig.news);
		listView.setAdapter(adapter);
		
		// An empty list shows the message and hides the list; otherwise the reverse.
		if (AppConfig.news.size()==0){
			emptyMessage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			emptyMessage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// The tag must hold a NewsEntity; any other tag makes this cast throw.
		NewsEntity news=(NewsEntity)view.getTag();
		
		Intent intent=new Intent(News.this,NewsDetails.class);
		// These extra keys must match the ones NewsDetails reads.
		intent.putExtra("title", news.NEWS_TITLE);
		intent.putExtra("body", news.NEWS_BODY);
		intent.putExtra("date", news.NEWS_DATE);
		intent.putExtra("img", news.NEWS_IMAGE);
		startActivity(intent);
	}
}
