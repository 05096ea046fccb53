/*
 * Gathers device facts (screen metrics, locale, memory, network, SIM carrier, a Wi-Fi MAC passed
 * through Mrgs.md5, OpenUDID) into one lazily created Device and queues them for the server.
 * instance() builds the object and runs update(). update() clears the cached fields, reads each
 * value once through its getter, then sendDataToServer wraps getDictionary() under the action
 * "deviceInfo" for TransferManager. Most getters cache on first read and treat null or zero as
 * "not read yet". Reachability, memory, language, country and time zone are read again on every
 * call. locationManagerUpdate queues a reverse-geocoded position in the same GET/POST request
 * shape.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import ru.pelraro.mrgservice.OpenUDID.OpenUDID_manager;

public class Device {
	
	/**
	 * These statics are read when the class is first loaded, so Service must already hold its
	 * context and activity by then.
	 */
	private static Context _context =  Service.instance().getContext();
	private static  Activity _activity = Service.instance().getActivity();
	/**
	 * Holds the single instance. destroy() clears it, so the next instance() call builds a new
	 * Device and sends its info again.
	 */
	private static Device _instance = null;
	
	/**
	 * Read once per Device from the activity's resources. All screen and DPI getters take their
	 * values from this object.
	 */
	private DisplayMetrics _displayMetrics = _activity.getResources().getDisplayMetrics();
	
	/**
	 * Zero means not read yet. initialization() does not reset these two fields, so one Device
	 * keeps its first measured size.
	 */
	int _applicationWidth = 0;
	int _applicationHeight = 0;
	
	int _screenWidth = 0;
	int _screenHeight = 0;
	
	float _screenScaledDensity = 0.0f;
	
	float _screenDpiX = 0.0f;
	float _screenDpiY = 0.0f;
	
	String _name = null;
	String _platform = null;
	String _model = null;
	String _systemName = null;
	String _systemVersion = null; 
	String _openUDID	= null; 
	
	String _macAddress = null;
	
	/**
	 * Holds the code from isConnected: 0 for none, 1 for mobile or another network, 2 for Wi-Fi.
	 */
	int _reachability = 0;
	
	String _carrier = null;
	
	Device(){}
	
	
	static void destroy(){
		_instance = null;
	}
	
	/**
	 * Synchronized so that callers racing on first use build, update and send only once.
	 */
	public static synchronized Device instance(){
		if( _instance == null ){
			_instance = new Device();
			_instance.update();
		}
		return _instance;
	}
	
	@Override
	public void finalize(){
	}
	
	/**
	 * Caches heightPixels on first call. A genuine zero would be re-read on every call, since zero
	 * is the "unset" marker.
	 */
	int getApplicationHeight(){
		if(_applicationHeight == 0){
			_applicationHeight = _displayMetrics.heightPixels;
		}
		return _applicationHeight;
	}
	
	int getApplicationWidth(){
		if(_applicationWidth == 0){
			_applicationWidth = _displayMetrics.widthPixels;
		}
		return _applicationWidth;
	}
	
	/**
	 * A null operator name is stored as "", so later calls skip the telephony lookup because the
	 * field is no longer null.
	 */
	String getCarrier() {
		if(_carrier == null){
		TelephonyManager manager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			_carrier = manager.getSimOperatorName();
			if(_carrier == null){
				_carrier = "";
			}
			
		}
		return _carrier;
	}

	String getCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Builds the flat POST body for "deviceInfo". "odin1" and "udid" are sent empty, "screenScale"
	 * is always 1, and "localizedModel" repeats the model. "testDevice" appears only when the flag
	 * is set; otherwise the key is absent.
	 */
	public CustomMap getDictionary(){
		
		CustomMap dictionary = new CustomMap();
		
		dictionary.addObject("openUDID", getOpenUDID());
		dictionary.addObject("odin1", "");
		dictionary.addObject("udid", "");
		dictionary.addObject("language", getLanguage());
		dictionary.addObject("country", getCountry());
		dictionary.addObject("systemVersion", getSystemVersion());
		dictionary.addObject("name", getName());
		dictionary.addObject("model", getModel());
		dictionary.addObject("localizedModel", getModel());
		dictionary.addObject("systemName", getSystemName());
		dictionary.addObject("macAddress", getMacAddress());
		
		dictionary.addObject("memoryMax", getHwMemoryMax());
		dictionary.addObject("memoryUse", getHwMemoryUse());
		
		dictionary.addObject("screenWidth", getScreenWidth());
		dictionary.addObject("screenHeight", getScreenHeight());
		
		dictionary.addObject("applicationWidth", getApplicationWidth());
		dictionary.addObject("applicationHeight", getApplicationHeight());
		
		dictionary.addObject("screenScale", 1);
		dictionary.addObject("scaleDensity", getScreenScaleDensity());
		
		dictionary.addObject("screenDpiX", getScreenDpiX());
		dictionary.addObject("screenDpiY", getScreenDpiY());
		dictionary.addObject("currentTime", Mrgs.timeUnix());
		dictionary.addObject("timeZone", getTimeZone());
		dictionary.addObject("platform", getPlatform());
		
		dictionary.addObject("reachability", getReachability());
		dictionary.addObject("carrier", getCarrier());
		if(getTestDevice())
			dictionary.addObject("testDevice", 1 );
		
		return dictionary;
	}
	
	
	/**
	 * Parses the first four lines of /proc/meminfo, each of the form "Name: value kB". The first
	 * line is the total, and the next three are summed as free for the log only. Both are
	 * converted kB to MB by /1024, so 2048000 kB becomes 2000. On any read or parse error it
	 * returns "0".
	 */
	String getHwMemoryMax() {
	    RandomAccessFile reader = null;
	    String load = null;
	    long  totRam = 0;
	    long  availRam = 0;
	    try {
	        reader = new RandomAccessFile("/proc/meminfo", "r");
	        
	        long[] ram =  new long[4];
	        for(int n=0; n<4; n++) {
	        	load = reader.readLine();
		        String[] ramArray = load.split(":");
		        String val = ramArray[1].replace("kB","").trim();
		        ram[n] = Long.parseLong(val); 
	        }
	
	        totRam = ram[0] / 1024;
	        availRam = (ram[1] + ram[2] + ram[3]) / 1024;
	        
	        // Percent used, for example total 2000 and free 500 give 75.
	        CustomLog.v("total "+ totRam + " free "+ availRam + " rate "+
	        		  (int)(((float)(totRam-availRam) / (float)totRam) *100) );
	
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    } finally {
	        try {
	            if(reader != null) reader.close();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	    }
	    
	    return "" + totRam;
	}
	
	/**
	 * Measures only the first entry of the running process list. The TreeMap therefore holds one
	 * pid, and the result is that process's total PSS in MB, or "0" if no memory info comes back.
	 */
	String getHwMemoryUse() {
		ActivityManager am = (ActivityManager) _context.getSystemService (Context.ACTIVITY_SERVICE);
		List< ActivityManager.RunningAppProcessInfo > procList = am.getRunningAppProcesses();

		Map<Integer,String> pidMap = new TreeMap<Integer,String>();
		ActivityManager.RunningAppProcessInfo p = procList.get( 0 );
		pidMap.put( p.pid, p.processName );

		int memory = 0;
		
		for( Iterator< Integer > it = pidMap.keySet().iterator(); it.hasNext(); ) {
			int pid = it.next();
			int pids[] = new int[1];
			pids[0] = pid;
			
			Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo( pids );
			for( Debug.MemoryInfo pidMemoryInfo : memoryInfoArray ) {
				// getTotalPss is in kB, so 153600 becomes 150.
				memory = pidMemoryInfo.getTotalPss()/1024;
			}
		}
		
		return  "" + memory;
	}
	
	String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	String getMacAddress() {
		// A null result, which happens when there is no context, is not cached, so the next call
		// tries again.
		if(_macAddress == null){
			_macAddress = getMacAdressWiFi();
		}
		return _macAddress;
	}
	
	String getMacAdressWiFi(){
		String macAddress = null;
		if( _context != null ){
			WifiManager wifiManager =(WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = Mrgs.md5(wifiInfo.getMacAddress());
		}else {
			CustomLog.v("Unique: context is not initialized, initialize it first");
		}
		return macAddress;
	}
	
	String getModel() {
		if(_model == null){
			// For example, manufacturer "Maker" and model "M1" give "Maker M1".
			_model = "" + Build.MANUFACTURER + " " + Build.MODEL;
		}
		return _model;
	}
	
	String getName() {
		if(_name == null){
			// The name defaults to the model string unless setName already set it.
			_name =  getModel();
		}
		return _name;
	}
	
	String getOpenUDID() {
		if(_openUDID == null){
			initOpenUDID();
		}
		return _openUDID;
	}

	
	String getPlatform() {
		if(_platform == null){
			_platform = "Android";
		}
		return _platform;
	}
	
	int getReachability(){ 
		// Not cached: the connectivity service is queried on every call.
		_reachability = isConnected(_context);
		return _reachability;
	}
	
	float getScreenDpiX() {
		if(_screenDpiX == 0.0f){
			_screenDpiX = _displayMetrics.xdpi;
		}
		return _screenDpiX;
	}
	
	float getScreenDpiY() {
		if(_screenDpiY == 0.0f){
			_screenDpiY = _displayMetrics.ydpi;
		}
		return _screenDpiY;
	}
	
	int getScreenHeight(){
		// Screen size is the display-metrics size, the same value as the application size.
		_screenHeight = getApplicationHeight();
		return _screenHeight;
	}

	float getScreenScaleDensity() {
			if(_screenScaledDensity == 0.0f){
				_screenScaledDensity = _displayMetrics.scaledDensity;
			}
		
		return _screenScaledDensity;
	}
	
	int getScreenWidth() {
		_screenWidth = getApplicationWidth();
		return _screenWidth;
	}
	
	int getStatusBarHeight() { // fixed estimate: 25dp scaled by screen density
		return (int) Math.ceil(25.0f*_displayMetrics.density);
	} 
	
	String getSystemName() {
		if(_systemName == null){
			_systemName = "Android";
		}
		return _systemName;
	}
	
	String getSystemVersion() {
		if(_systemVersion == null){
			_systemVersion = android.os.Build.VERSION.RELEASE;
		}
		return _systemVersion;
	}
	
	boolean getTestDevice(){
		// Read from Service each time, so a later change to the flag shows in the next dictionary.
		return Service.instance()._isTestDevice;
	}
	
	
	String getTimeZone() {
		TimeZone momentTM = TimeZone.getDefault();
		// The offset is converted from ms to minutes and formatted as a sign plus HHMM. +3h gives
		// 180, then "+0300". -5:30 gives -330, where /60 gives -5 and %60 gives -30, both made
		// absolute, then "-0530".
		int offset = momentTM.getOffset(new Date().getTime())/1000/60;
		int hours = Math.abs(offset/60);
		int minutes = Math.abs(offset%60);
		
		return String.format("%s%02d%02d", ((offset>=0)?"+":"-"), hours, minutes);
	}

	void initOpenUDID(){
		// Syncs the OpenUDID manager with Service's context only if it is not yet initialized,
		// then takes its id.
		if(!OpenUDID_manager.isInitialized()){
			OpenUDID_manager.sync(Service.instance().getContext());
		}
		_openUDID = OpenUDID_manager.getOpenUDID(); 
	}
	
	/**
	 * Nulls or zeroes the cached fields so the getters re-read them. _systemName and the
	 * application width and height are left as they are.
	 */
	void initialization(){
		_carrier = null;
		_macAddress = null;
		_model = null;
		_name = null;
		_openUDID = null;
		_platform = null;
		_reachability = 0;
		_screenDpiX = 0.0f;
		_screenDpiY = 0.0f;
		_screenHeight = 0;
		_screenWidth = 0;
		_screenScaledDensity = 0.0f;
		_systemVersion = null;
	}
	
	/**
	 * Checks in priority order: Wi-Fi gives 2, mobile gives 1, any other active network gives 1,
	 * else 0. "Connecting" counts as connected.
	 */
	int isConnected(Context context){
		ConnectivityManager connMgr =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null && mWifi.isConnectedOrConnecting()){
			return 2;
		}
		
		NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobile != null && mMobile.isConnectedOrConnecting()){
			return 1;
		}
		
	    NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
	    	return 1;
	    }
		
	    return 0;
	}
	
	/**
	 * Reverse-geocodes in English and keeps the first result. On IOException it logs and queues
	 * nothing. With no address found it still sends latitude and longitude.
	 */
	void locationManagerUpdate(Location location){
		
		CustomMap theMap = new CustomMap();
		Geocoder gc = new Geocoder(_context, Locale.ENGLISH );
		List<Address> addresses;
		
		try {
		
		addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1 );

		} catch (IOException e) {
			e.printStackTrace();
			CustomLog.e("\u2013\u042e\u2014\u0418\u2013\u0404\u2013\u00b1\u2013\u0407\u2013\u221e \u2013\u045a\u2014\u0410\u2013\u0404 \u2013\u045a\u2013\u040a\u2013\u0457\u2014\u0413\u2014\u0417\u2013\u00b5\u2013\u0459\u2013\u0404\u2013\u0404 Geocoder");
			return;
		}
		
		if( addresses != null && addresses.size() > 0 ){
			Address address = addresses.get(0);
		
			theMap.addObject("City", toString(address.getAddressLine(1)) );
			theMap.addObject("Country", toString(address.getCountryName()) );
			theMap.addObject("CountryCode", toString(address.getCountryCode()) );
			theMap.addObject("Name", "" );
			theMap.addObject("State", "" );
			theMap.addObject("ZIP", toString(address.getAddressLine(3)) );
			theMap.addObject("Street", toString(address.getAddressLine(0)) );
			theMap.addObject("SubAdministrativeArea", toString(address.getSubAdminArea()) );
			theMap.addObject("SubThoroughfare", toString(address.getSubThoroughfare()) );
			theMap.addObject("Thoroughfare", toString(address.getThoroughfare()) );
		}
		theMap.addObject("latitude", toString(location.getLatitude()) );
		theMap.addObject("longitude", toString(location.getLongitude()) );

		// Request shape shared with sendDataToServer: "GET" holds the action, "POST" holds the
		// payload, and the pair goes into TransferManager's sending buffer.
		CustomMap requestDATA = new CustomMap();  

		CustomMap getD = new CustomMap();
		getD.put("action", "deviceLocation");
		
		requestDATA.put("GET", getD);
		requestDATA.put("POST", theMap);

		TransferManager.addToSendingBuffer( requestDATA );
	}

	void sendDataToServer() {
		CustomMap requestDATA = new CustomMap();  
	
		CustomMap getD = new CustomMap();
		getD.put("action", "deviceInfo");

		requestDATA.put("GET", getD);
		requestDATA.put("POST", getDictionary());

		TransferManager.addToSendingBuffer(requestDATA);
	}
	
	String getAndroidId() {
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device id of the SDK's earlier versions, which this one no longer reads: sent empty, as
	 * getDictionary sends "udid".
	 */
	String getOpenUDIDOld() {
		return "";
	}

	/**
	 * Reads the memory in use again as the app leaves the screen; requests read it when they are
	 * built.
	 */
	void updateHwMemoryUse() {
		CustomLog.v("memory use " + getHwMemoryUse());
	}

	void setCarrier(String aCarrier){_carrier = aCarrier;}
	void setMacAddress(String anAddress) {_macAddress = anAddress;}
	void setModel(String aModel){_model = aModel;}
	void setName(String aName){_name = aName;}
	void setOpenUDID(String anOpenUDID){_openUDID = anOpenUDID;}
	void setPlatform(String aPlatform) {_platform = aPlatform;}
	
	void setReachability(int aReachability) {
		_reachability = aReachability;
	}
	
	void setSystemName(String aSystemName){
		_systemName = aSystemName;
	}
	
	void setSystemVersion(String aSystemVersion){ _systemVersion = aSystemVersion; }
	
	
	/**
	 * Turns null into "", so the maps never hold null. Doubles are formatted with Double.toString.
	 */
	String toString(Object object){
		if(object == null)
			return "";
		else if(object instanceof Double)
			return Double.toString((Double)object);
		else
			return object.toString();
	}
	
	void update(){
		// Caches must be cleared before the getters warm them, and the send comes last so the
		// dictionary reuses the warmed values.
		initialization();
		
		getScreenWidth();
		getScreenHeight();
		getScreenScaleDensity();
		getScreenDpiX();
		getScreenDpiY();
		
		getCarrier();
		getCountry();
		getHwMemoryMax();
	    getHwMemoryUse();
		getLanguage();
		getMacAddress();
		getMacAdressWiFi();
		getModel();
		getName();
		getOpenUDID();
		getPlatform();
		getReachability();
		getSystemVersion();
		getSystemName();
		getTestDevice();
		getTimeZone();
		
		sendDataToServer();
	}
}
