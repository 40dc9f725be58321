/*
 * Shows a splash screen for four seconds and then opens Main. On creation it reads the wlan0
 * hardware address. If that address is in regionPickerMacs, the shared canPickRegion flag is set
 * and a non-cancelable dialog lists regions; picking one sets AppConfig.selectedProvince before
 * the splash starts. Otherwise the splash image for the already selected province is shown at
 * once. The timer starts only through showSplashImage, so the dialog holds the app here until the
 * user picks a region or exits.
 */
package com.belsator.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsator.customer.objects.CTextView;

import app.ui.AppConfig;
import app.ui.AppConfig.Province;
import app.ui.adapters.ClickableTextAdapter;
import app.support.KeyValue;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Splash extends Activity {
    // Devices whose wlan0 address is listed here get the region picker
    public String[] regionPickerMacs = new String[] { "02:00:00:00:00:01", "02:00:00:00:00:02", "02:00:00:00:00:03", "02:00:00:00:00:04", "02:00:00:00:00:05" };

    /**
     * Runs 4000 ms in total with 500 ms ticks. The ticks do nothing, and onFinish starts Main and
     * finishes this activity so that Back from Main does not return here.
     */
    public CountDownTimer timer=new CountDownTimer(4000,500) {
		
		@Override
		public void onTick(long millisUntilFinished) {}
		
		@Override
		public void onFinish() {
			Intent intent=new Intent(Splash.this,Main.class);
			startActivity(intent);
			
			Splash.this.finish();
		}
	};

	public Dialog regionDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		CTextView version=(CTextView) findViewById(R.id.version);
		version.setText("نسخه :6.8.3");
		
		String macAddr="";
		try {
			// Only the interface named wlan0 is read, and the loop stops at it whether or not it
			// reports an address. Any exception leaves macAddr empty, which matches no entry.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					break;
				}
				
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits and a colon, and the trailing
					// colon is removed; for example, bytes 0x0A and 0x1B give "0A:1B".
					res1.append(String.format("%02X:",b));
				}
				
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				macAddr = res1.toString();
				break;
			}
		}catch (Exception e){
		}
		
		for (int i = 0; i < regionPickerMacs.length; i++){
			// The address is lowercased before comparing, so list entries must be written in
			// lowercase to match.
			if (regionPickerMacs[i].equals(macAddr.toLowerCase())){
				// Only ever set to true here; this class never clears it.
				AppConfig.canPickRegion=true;
				break;
			}
		}
		
		if (AppConfig.canPickRegion){
			regionDialog=new Dialog(Splash.this);
			regionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			regionDialog.setContentView(R.layout.dialog_tozi);
			regionDialog.setCancelable(false);
			
			LinearLayout ln=(LinearLayout)regionDialog.findViewById(R.id.ln);
			ListView list=(ListView)regionDialog.findViewById(R.id.lst);


			regionDialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Splash.this.finish();
                }
            });

            Point point=new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
			// Sizes the dialog body to 90% of the screen width and 80% of its height; for example,
			// 1080 by 1920 pixels gives 972 by 1536.
			ln.setLayoutParams(new LinearLayout.LayoutParams((int)((double)point.x*0.9),(int)((double)point.y*0.8)));

			ArrayList<KeyValue> options=new ArrayList<>();
			options.add(new KeyValue("Sample Company A","0"));
			options.add(new KeyValue("Sample Company B","1"));
			options.add(new KeyValue("Sample Company C","2"));
			options.add(new KeyValue("Sample Company D","3"));
			options.add(new KeyValue("Sample Company E","4"));
			options.add(new KeyValue("Sample Company F","5"));
			options.add(new KeyValue("Sample Company G","6"));
            options.add(new KeyValue("Sample Company H","8"));
			// The click listener maps these keys to provinces. The list order differs from the key
			// order, so "8" comes before "7".
			options.add(new KeyValue("Local","7"));

			View.OnClickListener cl=new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The adapter is expected to set the option's key as the tag.
					String key=(String)view.getTag();
					Province p=null;
					// An unknown key falls through to the final else, which shows the splash
					// without changing the province.
					if (key.equals("0"))
						p=Province.Mashhad;
					else if (key.equals("1"))
						p= Province.Ostan_Khorasan;
					else if (key.equals("2"))
						p=Province.Kerman_Shomal;
					else if (key.equals("3"))
						p=Province.Kerman_Jonob;
					else if (key.equals("4"))
						p=Province.Kordestan;
					else if (key.equals("5"))
						p=Province.Birjand;
					else if (key.equals("6"))
						p=Province.Bojnord;
					else if (key.equals("7"))
						p=Province.ADF;
                    else if (key.equals("8"))
                        p=Province.Semnan;
					else { onRegionPicked(Splash.this); regionDialog.dismiss(); return; }

					AppConfig.selectedProvince=p;
					onRegionPicked(Splash.this);
					regionDialog.dismiss();
					
				}
			};
			list.setAdapter(new ClickableTextAdapter(Splash.this, options, cl));
			regionDialog.show();
		}else{
			showSplashImage();
		}
	}

	public static void onRegionPicked(Splash splash) {
		splash.showSplashImage();
	}
	
	/**
	 * Only the image depends on the province. Mashhad, ADF and any other value keep the layout's
	 * default image, and every path starts the timer.
	 */
	public final void showSplashImage() {
		if (AppConfig.selectedProvince.equals(Province.Kerman_Shomal)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_kers);
		}else if (AppConfig.selectedProvince.equals(Province.Kordestan)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_kordestan);
		}else if (AppConfig.selectedProvince.equals(Province.Bojnord)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_bojnord);
		}else if (AppConfig.selectedProvince.equals(Province.Birjand)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_birjand);
		}else if (AppConfig.selectedProvince.equals(Province.Kerman_Jonob)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_kerj);
		}else if (AppConfig.selectedProvince.equals(Province.Semnan)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_semnan);
		}else if (AppConfig.selectedProvince.equals(Province.Ostan_Khorasan)){
			ImageView image=(ImageView)findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.splash_ostan);
		}else{
			timer.start();
			return;
		}

		timer.start();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the splash screen is shown
	}
}
