package it.adinfo.idont.configuration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import it.adinfo.idont.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared constants and static helpers; the class holds no state of its own.
 */
public class AppConfiguration {
	//Delay del thread principale del servizio
	public final static int APP_CHECKER_DELAY = 5*1000;
	//Hard coded max value per le ore
	public final static int DETOX_MAX_VALUE_FOR_HOURS =  24;
	//Time dello splash screen nella schermata principale di detox
	public final static int DETOX_SPLASH_TIME = 2000;
	//Default value Max time
	public final static int DETOX_DEFAULT_MAX_HOURS= 8;
	//High use app limit
	public final static int HIGH_USE_APP_LIMIT= 120 * 60;
	//Path per la cartella contenente le icone relative alle categorie
	public final static String CATEGORY_ICONS_DIR = "category_icons";
	//Uri per l'acquisto dell'app premium
	public static final String APP_PREMIUM_URL = "http://short.premiumlink.example/p0";
	/**
	 * Ritorna il font istituzionale con il quale sono scritte tutti i titoli
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppRegularFont(Context context){
		// Every call builds a new Typeface from the asset, and the named font file must be present
		// in assets.
		return Typeface.createFromAsset(context.getAssets(), "Arial.ttf");
	}
	/**
	 * Ritorna il font istituzionale con il quale sono scritti alcuni testi
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppHelveticaFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "helvetica.ttf");
	}
	/**
	 * Ritorna il font istituzionale con il quale sono scritti alcuni testi
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppHelveticaBoldFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "HelveticaNeueBold.otf");
	}
	/**
	 * Ritorna il font Ubuntu regular
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppUbuntuRegularFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "Ubuntu-R.ttf");
	}
	/**
	 * Ritorna il font Ubuntu medium
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppUbuntuMediumFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "Ubuntu-M.ttf");
	}
	/**
	 * Ritorna il font Ubuntu bold
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppUbuntuBoldFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "Ubuntu-B.ttf");
	}
	/**
	 * Ritorna il font Ubuntu light
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppUbuntuLightFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "Ubuntu-L.ttf");
	}
	/**
	 * Ritorna il font istituzionale con il quale sono scritti alcuni testi
	 * @param context is the context
	 * @return the font
	 */
	public static Typeface getAppPosterBodoniFont(Context context){
		return Typeface.createFromAsset(context.getAssets(), "pstrbodn.ttf");
	}	
	//Ottiene le categorie utilizzabili per il plugin
	public static ArrayList<HashMap<String,Object>> getAppCategories(){
		// A new list is built on every call, so callers may change it freely. Entries keep the
		// order they are added in, with "Nessuna categoria" at index 0.
		ArrayList<HashMap<String,Object>> categories = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> cat = new HashMap<String, Object>();
		cat.put("name", "Nessuna categoria");
		categories.add(cat);
		HashMap<String,Object> cat1 = new HashMap<String, Object>();
		cat1.put("name", "Categoria 1");
		categories.add(cat1);
		HashMap<String,Object> cat2 = new HashMap<String, Object>();
		cat2.put("name", "Categoria 2");
		categories.add(cat2);
		HashMap<String,Object> cat3 = new HashMap<String, Object>();
		cat3.put("name", "Categoria 3");
		categories.add(cat3);
		return categories;
	}
	//Premium app alert
	public static void showPremiumAlert(final Context context, boolean fromApps){
		// Creo l'alertBuilder ed imposto i testi
		AlertDialog.Builder alertBuiler = new AlertDialog.Builder(context);
		alertBuiler.setTitle(context.getString(R.string.premium_title));
		// fromApps only chooses which message text is shown; the title and buttons are the same
		// either way.
		if(fromApps)
			alertBuiler.setMessage(context.getString(R.string.premium_on_app));
		else
			alertBuiler.setMessage(context.getString(R.string.premium_description));
		alertBuiler.setPositiveButton(context.getString(R.string.acquista), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens APP_PREMIUM_URL with whatever app handles ACTION_VIEW for that URI.
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(APP_PREMIUM_URL));
		        context.startActivity(i);
			}
		});
		// The listener is empty, so this button only dismisses the dialog.
		alertBuiler.setNegativeButton(context.getString(R.string.non_ora), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertBuiler.create().show();
	}
	//Use to get an unique id for the actual device
	public static String getDeviceUniqueID(Context context){
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo info = manager.getConnectionInfo(); 
	    String address = info.getMacAddress();
	    // Java string concatenation writes a null ANDROID_ID or MAC as the text "null". The result
	    // is always a 32-character hex MD5 of the combined string.
	    return md5(udid + address);
	}
	//Utility for get md5 string
	public static String md5(String toHash){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

		    // getBytes() uses the platform default charset, so non-ASCII input hashes according to
		    // that charset.
		    md.update(toHash.getBytes());

		    byte[] messageDigest = md.digest();

		    StringBuffer hexString = new StringBuffer();

		    for (int i=0;i<messageDigest.length;i++) {
		    		
		         // The mask undoes sign extension. Byte -1 would print as "ffffffff" without it
		         // and prints as "ff" with it.
		         String h = Integer.toHexString(0xFF & messageDigest[i]);

		         // This pads single digits, so byte 0x0A becomes "0a" instead of "a", and the 16
		         // MD5 bytes always give 32 characters.
		         while (h.length() < 2)

		           h = "0" + h;

		         hexString.append(h);
		         
		    }
		    
		    return hexString.toString();
		    
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			}
		
		// Returned only when MD5 is unavailable; callers get an empty string rather than an
		// exception.
		return "";
	}
	//Get icon for the category, returns null if no category icon is present
	public static File getIconForCategory(Context context, String id){
		//Ottengo la root per i files in internal memory
		File rootDir = context.getFilesDir();
		//Se non esiste ritorno null
		if(!rootDir.exists())
			return null;
		//creo l'oggetto file con l'icona richiesta
		return new File(rootDir + "/"+CATEGORY_ICONS_DIR+"/"+id + "_icon.png");
	}						
}
