package com.teltelin.vampire.vampire;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.mapsforge.core.model.LatLong;

/**
 * Extending MultiDexApplication lets the app load classes from more than one dex file on platform
 * versions without native multidex support.
 */
public class Vampire extends MultiDexApplication {
	
	
	

	/**
	 * Kind of connected device, stored by setDeviceType and read back unchanged; nothing in this
	 * class branches on it.
	 */
	public enum 	DeviceType {
		VAMPIRE_SOLO, 	
		VAMPIRE_SOLO_SSD1357,
		VAMPIRE_ST,
		VAMPIRE_ST_SSD1357,
		WINDMASTER,
		VAMPIRE_SOLO_OLED240,
		WINDMASTER_CALYPSO,
		WINDMASTER_FT205
		};
	
	/**
	 * Each MAJOR/MINOR pair below is read together as one minimum version for a device family, for
	 * example 4 and 50 for both the SOLO and ST families.
	 */
	public static final int		MAJOR_VERSION_SOLO_OLED240_MIN = 2;
	public static final int		MINOR_VERSION_SOLO_OLED240_MIN = 0;
	
	public static final int		MAJOR_VERSION_SOLO_MIN = 4;
	public static final int		MINOR_VERSION_SOLO_MIN = 50;
	
	public static final int		MAJOR_VERSION_ST_MIN = 4;
	public static final int		MINOR_VERSION_ST_MIN = 50;
	
	public static final int		MAJOR_VERSION_WM_MIN = 1;
	public static final int		MINOR_VERSION_WM_MIN = 4;
	
	public static final int		MAJOR_VERSION_WM_CALYPSO_FT205_MIN = 1;
	public static final int		MINOR_VERSION_WM_CALYPSO_FT205_MIN = 0;
	
	boolean vampireST = true;
	
	
	/**
	 * volatile, so a value written by one thread (such as a connection callback) is seen by
	 * readers on other threads without locking.
	 */
	private volatile boolean connected = false;
	
	

	

	/**
	 * Null until setDeviceType is called.
	 */
	DeviceType deviceType;
	
	public void setConnected(boolean connected) { 
		this.connected = connected;
		}

	public boolean isConnected() {   	
		return this.connected;
	}

	public void setDeviceType(DeviceType deviceType) { this.deviceType = deviceType; }
	public DeviceType getDeviceType() { return this.deviceType; }

	/**
	 * Identity strings start empty rather than null; setters store whatever they are given,
	 * including null, with no checks.
	 */
	String systemId = "";	
	public void setSystemId(String systemId) { this.systemId = systemId; }
	
	String modelNumber = "";
	public void setModelNumber(String value) { this.modelNumber = value; }
	public String getModelNumber() { return this.modelNumber; }
	
	String serialNumber = "";
	public void setSerialNumber(String value) { this.serialNumber = value; }
	public String getSerialNumber() { return this.serialNumber; }
	
	String firmwareRev = "";
	public void setFirmwareRev(String value) { this.firmwareRev = value; }
	public String getFirmwareRev() { return this.firmwareRev; }

	String hardwareRev = "";
	public void setHardwareRev(String value) { this.hardwareRev = value; }
	public String getHardwareRev() { return this.hardwareRev; }
	
	String softwareRev = "";
	public void setSoftwareRev(String value) { this.softwareRev = value; }
	public String getSoftwareRev() { return this.softwareRev; }
	
	String manufacturerName = "";
	public void setManufacturerName(String value) { this.manufacturerName = value; }
	public String getManufacturerName() { return this.manufacturerName; }
	
	String sertificateData = "";
	public void setSertificateData(String value) { sertificateData = value; }
	public String getSertificateData() { return sertificateData; }
	
	
	


	/**
	 * Index into weaponList, set to 0 by createWeaponList; setCurrentGun stores any value without
	 * a range check.
	 */
	int currentGun;
	/**
	 * Filled in the constructor with eight weapons of three bullets each; most accessors below
	 * index it directly and throw IndexOutOfBoundsException for a bad weapon index.
	 */
	ArrayList<Weapon> weaponList = new ArrayList<>();
	
	/**
	 * Holds the five default profiles from createRangefinderSettings; activeRangefinderProfile is
	 * a plain index that defaults to 0 and is never checked against this list.
	 */
	ArrayList<RangefinderProfileSettings> rangefinderProfiles = new ArrayList<>();
	int activeRangefinderProfile;

	/**
	 * Zeroing conditions, stored in the internal units the converters expect: meters, Celsius, mm
	 * Hg and millimeters for the height above sight.
	 */
	float zeroRange = 100.0f;
	float zeroingTemperature = 15.0f;
	float zeroingAtmospherePressure = 1000.0f;
	int zeroingHumidity = 80;
	float heightAboveSight = 100.0f;

	float ballisticCoefficient = 0.5f;
	float muzzleVelocity = 500f;
	float temperatureFunction = 0.1f;
	int dragFunction = 1;
	/**
	 * bcoptionsClickVValue is also the divisor and multiplier for the OFFSET_DIMENSION_CLICK case
	 * of both offset converters, so changing it changes how corrections show in clicks.
	 */
	float bcoptionsClickVValue = 0.1f;
	float bcoptionsClickHValue = 0.1f;
	float bcoptionsV0Temperature = 15.0f;
	int bcoptionsZeroingInclination = 0;
	float bcoptionsPowderTemperature = 15.0f;
	byte bcoptionsUseParams = 0;
	float bcoptionsBulletVelocityCurrentTemperature = 500f;
	/**
	 * Velocity/temperature points; addBulletVelocityPoint caps the list at five,
	 * setBulletVelocityCount does not.
	 */
	ArrayList<BulletVelocityPoint> bulletVelocityPoints = new ArrayList<>();
	
	
	/**
	 * These flags default to false, but createAtmosphereSettings turns temperature auto on during
	 * construction.
	 */
	public boolean atmosphereTemperatureAuto;
	public boolean atmospherePressureAuto;
	public boolean atmosphereHumidityAuto;

	/**
	 * The constructor replaces these initial values through createAtmosphereSettings: 15 degrees,
	 * 745 mm Hg and 60 percent humidity.
	 */
	public float atmosphereTemperature = 15.0f;
	public float atmospherePressure = 1000.0f;
	public int atmosphereHumidity = 80;
	
	float windSpeed = 0.0f;
	int windAzimuth = 0;
	int windAzimuthRelative = 0;
	/**
	 * Meteostation readings are kept apart from the manual atmosphere and wind values above; no
	 * method copies one set into the other.
	 */
	int meteostationWindAzimuth = 0;
	float meteostationWindSpeed = 0.0f;
	float meteostationTemperature = 0.0f;
	float meteostationPressure = 0.0f;
	int meteostationHumidity = 0;

	/**
	 * Uses a constant declared further down, which Java allows because it is a static final
	 * compile-time constant.
	 */
	int meteostationMode = METEOSTATION_MODE_TARGET;

	float distanceReset = 100.0f;
	float distanceCorrection = 100.0f;
	float correction = 0.0f;
	float rangefinderDistance = 0.0f;
	int rangefinderPitch = 0;
	int rangefinderAzimuth = 0;
	boolean rangefinderButtonEnabled = false;

	/**
	 * Display settings start at zero/false; brightness is a signed byte, so a stored 200 reads
	 * back as -56 unless the caller masks with 0xFF.
	 */
	byte brightness;
	boolean autoBrightness;
	int displayColorMode;
	int displayRotateMode;

	int languageLocalization = 0;
	int distanceLocalization = 0;
	public int temperatureLocalization = 0;
	public int pressureLocalization = 0;
	int heightAboveSightLocalization = 0;
	int speedLocalization = 0;
	public int windSpeedLocalization = 0;
	public int windDirectionLocalization = 0;
	/**
	 * Never set on its own: setLocalizationOffsetMain writes it together with
	 * offsetMainLocalization, and getLocalizationOffsetMain and getOffsetLocalizationString read
	 * it.
	 */
	int correctionsLocalization = 0;
	int offsetMainLocalization = 0;
	int offsetAltLocalization = 0;
	int clickLocalization = 0;
	int bulletSizeLocalization = 0;
	int bulletWeightLocalization = 0;
	int twistValueLocalization = 0;

	boolean percentPower;
	boolean CR123A;
	boolean bluetoothState;
	boolean telemetryState;

	/**
	 * Device status values set from outside; stored as given with no range checks.
	 */
	int chargeLevel = 0;
	boolean compassCalibStatus = false;
	boolean ledEnabled = false;
	boolean rfEnabled = false;
	boolean trueNorthEnabled = false;
	float magneticDeclination = 0f;
	int rfFrequencyOffset = 0;
	
	
	float currentTemperature = 0.0f;
	
	
	/**
	 * States of a measurement cycle; setMeasurementStatus stores any state, so no order of
	 * transitions is enforced here.
	 */
	enum MeasurementStatus {
		IDLE,
		MEASURING,
		FAIL_DOOR_CLOSED,
		FAIL_TIMEOUT,
		FAIL_FAN_LOCKED,
		DONE
		}
	
	MeasurementStatus measurementStatus = MeasurementStatus.IDLE;
	
		
	boolean doorFanOpened = false;
	boolean fanOperating = false;
	int measurementInterval = 0;
	
	
	/**
	 * enemyList receives four fixed points in createEnemyList, and currentEnemy is the same object
	 * as its first element.
	 */
	public LatLong currentEnemy;
	public ArrayList<LatLong> enemyList;
	public boolean mapFilesClosed;
	int activeMap;	
	Fragment mapFiles;
	Location lastLocation;
	
	
	
	/**
	 * volatile so a flag raised on a worker thread is seen by the thread that draws charts; only
	 * their initializers write them in this class.
	 */
	public volatile boolean windmasterTemperatureValuesForChartReady = false;
	public volatile boolean windmasterPressureValuesForChartReady = false;
	public volatile boolean windmasterHumidityValuesForChartReady = false;
	public volatile boolean windmasterWindSpeedValuesForChartReady = false;
	public volatile boolean windmasterWindDirectionValuesForChartReady = false;
	
	
	
	/**
	 * Target and current solution values are plain slots written and read through the setters
	 * below; nothing here derives one from another.
	 */
	float targetDistance;
	float targetElevation;
	float targetWindage;
	float currentDistance;
	float currentElevation;
	float currentWindage;
	
	int rangeInterval;
	float rangeExternElevation;
	float rangeExternWindage;
	
	/**
	 * Orientation and click counters, stored as given with no conversion.
	 */
	int pitch;
	int heading;
	int roll;
	int clicksCurrent;
	int clicksTarget;
	int windageClicks;
	int clicksInterval;
	int clicksElevationCorrection;
	int clicksWindageCorrection;
	
	/**
	 * Spin drift and Coriolis inputs; coriolisAuto is a byte flag, not a boolean.
	 */
	float 		spinDriftTwistValue = 0;
	int 		spinDriftTwistDirection = 0;
	float 		spinDriftCaliber = 0;
	float 		spinDriftBulletWeight = 0;
	float 		spinDriftBulletLength = 0;
	float 		spinDriftFGS = 0;
	int 		coriolisLatitude = 0;
	int 		coriolisAzimuth = 0;
	byte 		coriolisAuto = 0;
	
	
	float smartphoneAzimuth = 0;

	
	/**
	 * Runs before the application has a usable Context, so only defaults that need no resources
	 * are built here; unit labels come later from createLocalizationArrays.
	 */
	public Vampire() {
		
		
		createWeaponList();
		createAtmosphereSettings();
		createRangefinderSettings();
		createEnemyList();

		mapFilesClosed = true;
		activeMap = 0;
		
		// German locale symbols with '.' forced as the decimal separator
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
		otherSymbols.setDecimalSeparator('.');
		
		// "#0.0" always shows one integer digit and one fraction digit with the forced '.', so
		// 3.14159 formats as "3.1"; the patterns contain no grouping sign, so the German '.'
		// grouping symbol never appears beside it.
		this.formatter = new DecimalFormat("#0.0",otherSymbols);
		// Built without otherSymbols, so this one uses the default locale's decimal separator and
		// may print a comma.
		this.effWindSpeedformatter = new DecimalFormat("#0.0");
		// "#0" drops the fraction, so 12.7 formats as "13"; ballisticFormatter keeps three
		// decimals (0.5 gives "0.500") and twistFormatter two.
		this.formatterInt = new DecimalFormat("#0",otherSymbols);
		this.ballisticFormatter = new DecimalFormat("#0.000",otherSymbols);
		this.twistFormatter = new DecimalFormat("#0.00",otherSymbols);
		
		
		dragFunction = 1;
	}
	
	
	/**
	 * Adds up getStatistic over every bullet of the weapon, so counts 3, 0 and 5 give 8; returns 0
	 * for an index at or past the list end, while a negative index throws.
	 */
	public int getWeaponShotStatistics(int weapon) {
		
		if (weapon >= weaponList.size()) return 0;
		int statCounter = 0;
		ArrayList<Bullet> bullets = weaponList.get(weapon).getBullets();
		for(int i=0;i<bullets.size();i++) {
			
			statCounter = statCounter + bullets.get(i).getStatistic();
		}
		
		return statCounter;
	} 
	
	/**
	 * Same upper-bound guard as getWeaponShotStatistics; calls resetShotCount on each bullet
	 * rather than setting its statistic directly.
	 */
	public void resetWeaponShotStatistics(int weapon) {
		
		if (weapon >= weaponList.size()) return;
		
		ArrayList<Bullet> bullets = weaponList.get(weapon).getBullets();
		for(int i=0;i<bullets.size();i++) {
					
			bullets.get(i).resetShotCount();
		}
	}
	
	/**
	 * No range checks here or in the bullet accessors below: a bad weapon or bullet index throws
	 * IndexOutOfBoundsException.
	 */
	public void setBulletStatistics(int weapon, int bullet, int value) {
		
		weaponList.get(weapon).getBullets().get(bullet).setStatistic(value);	
	}
	
	public int getBulletStatistics(int weapon, int bullet) {
		return weaponList.get(weapon).getBullets().get(bullet).getStatistic();
	}
	
	public void resetBulletStatistics(int weapon, int bullet) {
		weaponList.get(weapon).getBullets().get(bullet).resetShotCount();
	}
	
	public void setWeaponName(int weapon, String weaponName) {
		weaponList.get(weapon).setName(weaponName);
	}

	public String getWeaponName(int weapon) {
		return weaponList.get(weapon).getName();
	}
	
	public void setCurrentGun(int gun) {
		this.currentGun = gun;
	}

	public int getCurrentGun() {
		return currentGun;
	}
	
	public Bullet getBullet(int currentGun, int currentBullet) {
		return weaponList.get(currentGun).getBullets().get(currentBullet);
	}

	/**
	 * Bounds are fixed numbers (guns 0 to 7, bullets 0 to 3) rather than the list sizes; calls
	 * outside them are ignored with no error.
	 */
	public void setCurrentBullet(int currentGun, int currentBullet) {
		if ((currentGun <= 7) && (currentGun >= 0) && (currentBullet >= 0) && (currentBullet <= 3)) {
			weaponList.get(currentGun).setCurrentBullet(currentBullet);
		}
	}
	
	public int getCurrentBullet(int currentGun) {
		return weaponList.get(currentGun).getCurrentBullet();
	}
	
	/**
	 * Reads the weapon's stored current-bullet index and returns that bullet's name; throws if the
	 * stored index is past the bullet list.
	 */
	public String getCurrentBulletName(int currentGun) {
		
		Weapon weapon = weaponList.get(currentGun);
		int currentBullet = weapon.getCurrentBullet();
		Bullet bullet = weapon.getBullets().get(currentBullet);
		
		return bullet.getName();
	}
	
	public void setBulletName(int currentGun, int currentBullet, String bulletName) {
		
		
		weaponList.get(currentGun).getBullets().get(currentBullet).setName(bulletName);
	}
	
	public String getBulletName(int currentGun, int currentBullet) {
		
		return weaponList.get(currentGun).getBullets().get(currentBullet).getName();

	}
	
	public int getBulletListSize(int currentGun) {
		return weaponList.get(currentGun).getBullets().size();
	}
	
	
	
	/**
	 * Profile accessors index rangefinderProfiles directly; after clearRangeFinderProfiles every
	 * one of them throws until profiles are added again.
	 */
	public void setRangefinderProfileName(int index, String profileName) {
		rangefinderProfiles.get(index).setName(profileName);
	}

	public String getRangefinderProfileName(int index) {
		return rangefinderProfiles.get(index).getName();
	}

	public void setRangefinderProfileImpulseCount(int index, int value) {
		rangefinderProfiles.get(index).setImpCount(value);
	}
	
	public int getRangefinderProfileImpulseCount(int index) {			
		return rangefinderProfiles.get(index).getImpCount();
	}
	
	public void setRangefinderProfileEnemyType(int index, int value) {
		rangefinderProfiles.get(index).setEnemyType(value);
	}
	
	public int getRangefinderProfileEnemyType(int index) {		
		return rangefinderProfiles.get(index).getEnemyType();
	}	

	
	
	/**
	 * Sight values are kept per sight inside each Weapon; these methods only pick the weapon and
	 * pass the sight index through.
	 */
	public void setSightHeight(int gun, int sight, float height) {	
		weaponList.get(gun).setSightHeight(sight, height);	
	}
	
	public float getSightHeight(int gun, int sight) {		
		return weaponList.get(gun).getSightHeight(sight);
	}
	
	public void setSightClickVvalue(int gun, int sight, float clickValue) {		
		weaponList.get(gun).setClickVvalue(sight,clickValue);
	}
	
	public float getSightClickVvalue(int gun, int sight) {		
		return weaponList.get(gun).getClickVvalue(sight);
	}
		
	
	public void setSightClickHvalue(int gun, int sight, float clickValue) {		
		weaponList.get(gun).setClickHvalue(sight,clickValue);
	}
	
	public float getSightClickHvalue(int gun, int sight) {		
		return weaponList.get(gun).getClickHvalue(sight);
	}
	
	public void setSightClickType(int gun, int sight, int clickType) {		
		weaponList.get(gun).setClickType(sight,clickType);
	}
	
	public int getSightClickType(int gun, int sight) {		
		return weaponList.get(gun).getClickType(sight);
	}
	
	
	/**
	 * Reads Weapon's sightList and currentSight fields directly rather than through methods.
	 */
	public int getSightCount(int currentGun) {
		return weaponList.get(currentGun).sightList.size();
	}
	
	public String getSightName(int gun, int sight) {
		return weaponList.get(gun).sightList.get(sight).name;
	}
	
	public void setSightName(int gun, int sight, String name) {
		weaponList.get(gun).sightList.get(sight).name = name;
	}
	
	public int getCurrentSight(int gun) {
		return weaponList.get(gun).currentSight;
	}
	
	/**
	 * Stores any sight index without checking it against sightList.
	 */
	public void setCurrentSight(int gun, int sight) {
		weaponList.get(gun).currentSight = sight;
		
	}
	
	
	/**
	 * The list and its selected index are independent: setFirmwareItems does not reset
	 * currentFirmwareIndex.
	 */
	ArrayList<FirmwareItem>	mFirmwareList = new ArrayList<>();
	int	currentFirmwareIndex = 0;
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show here
	 * too.
	 */
	public void setFirmwareItems(ArrayList<FirmwareItem> list) {
		this.mFirmwareList = list;
	}
	
	public ArrayList<FirmwareItem> getFirmwareItems() {
		return this.mFirmwareList;
	}
	
	public int getFirmwareItemsCount() {
		return this.mFirmwareList.size();
	}
	
	public void setCurrentFirmwareIndex(int index) {
		this.currentFirmwareIndex = index;
	}
	
	public int getCurrentFirmwareIndex() {
		return currentFirmwareIndex;
	}
	
	/**
	 * Unlike the weapon accessors, the firmware lookups check both ends of the range and return
	 * null instead of throwing; the MD5, URL and version methods below follow the same rule.
	 */
	public String getFirmwareDescription(int index) {
		
		if ((index<0) || (index >= mFirmwareList.size())) {
			return null;
		} else {
			
			return mFirmwareList.get(index).getDescription();			
		}
		
	}
	
	public String getFirmwareMD5(int index) {
		
		if ((index<0) || (index >= mFirmwareList.size())) {
			return null;
		} else {
			return mFirmwareList.get(index).getMD5();
		}
		
	}
	
	public String getFirmwareURL(int index) {
		
		if ((index<0) || (index >= mFirmwareList.size())) {
			return null;
		} else {
			return mFirmwareList.get(index).getURL();
		}
		
		
	}
	
	public String getFirmwareVersion(int index) {
		
		if ((index<0) || (index >= mFirmwareList.size())) {
			return null;
		} else {
			return mFirmwareList.get(index).getVersion();
		}
		
	}
	
	
	
	/**
	 * Audio firmware mirrors the firmware list above: same reference storage, separate index, null
	 * for any out-of-range lookup.
	 */
	ArrayList<AudioFirmwareItem>	mAudioFirmwareList = new ArrayList<>();
	int	currentAudioFirmwareIndex = 0;
	
	public void setAudioFirmwareItems(ArrayList<AudioFirmwareItem> list) {
		
		this.mAudioFirmwareList = list;
		
	}
	
	public ArrayList<AudioFirmwareItem> getAudioFirmwareItems() {return this.mAudioFirmwareList;}
	public int getAudioFirmwareItemsCount() {return this.mAudioFirmwareList.size();}
	public void setCurrentAudioFirmwareIndex(int index) {this.currentAudioFirmwareIndex = index;}
	public int getCurrentAudioFirmwareIndex() {return currentAudioFirmwareIndex;}
	
	public String getAudioFirmwareDescription(int index) {
		
		if ((index<0) || (index >= mAudioFirmwareList.size())) return null;
		else return mAudioFirmwareList.get(index).getDescription();			
		
	}
	
	public String getAudioFirmwareMD5(int index) {
		
		if ((index<0) || (index >= mAudioFirmwareList.size())) return null;
		else return mAudioFirmwareList.get(index).getMD5();
		
	}
	
	public String getAudioFirmwareURL(int index) {
		
		if ((index<0) || (index >= mAudioFirmwareList.size())) return null;
		else return mAudioFirmwareList.get(index).getURL();
		
		
	}
	
	public String getAudioFirmwareVersion(int index) {
		
		if ((index<0) || (index >= mAudioFirmwareList.size())) return null;
		else return mAudioFirmwareList.get(index).getVersion();
		
	}
	
	
	
	
	
	/**
	 * Zeroing and ballistic setters store values as given, with no unit conversion or validation.
	 */
	public void setZerorange(float zerorange) {
		this.zeroRange = zerorange;
	}
	
	public float getZerorange() {
		return this.zeroRange;
	}
	
	public void setZeroingTemperature(float zeroingTemperature) {
		this.zeroingTemperature = zeroingTemperature;
	}
	
	public float getZeroingTemperature() {
		return this.zeroingTemperature;
	}
	
	public void setZeroingAtmospherePressure(float zeroingAtmospherePressure) {
		this.zeroingAtmospherePressure = zeroingAtmospherePressure;
	}
	
	public float getZeroingAtmospherePressure() {
		return this.zeroingAtmospherePressure;
	}
	
	public void setZeroingHumidity(int zeroingHumidity) {
		this.zeroingHumidity = zeroingHumidity;
	}
	
	public int getZeroingHumidity() {
		return this.zeroingHumidity;
	}
	
	public void setHeightAboveSight(float heightAboveSight) {
		this.heightAboveSight = heightAboveSight;
	}
	
	public float getHeightAboveSight() {
		return this.heightAboveSight;
	}
	
	public void setBallisticCoefficient(float ballisticCoefficient) {
		this.ballisticCoefficient = ballisticCoefficient;
	}
	
	public float getBallisticCoefficient() {
		return this.ballisticCoefficient;
	}
	
	public void setMuzzleVelocity(float muzzleVelocity) {
		this.muzzleVelocity = muzzleVelocity;
	}
	
	public float getMuzzleVelocity() {
		return this.muzzleVelocity;
	}

	public void setTemperatureFunction(float temperatureFunction) {
		this.temperatureFunction = temperatureFunction;
	}
	
	public float getTemperatureFunction() {
		return this.temperatureFunction;
	}

	public void setDragFunction(int drag) {
		this.dragFunction = drag;	
	}
	
	public int getDragFunction() {		
		return this.dragFunction;
	}
	
	public void setBcoptionsClickVValue(float value) {
		this.bcoptionsClickVValue = value;
	}
	
	public float getBcoptionsClickVValue() {		
		return this.bcoptionsClickVValue;
	}

	public void setBcoptionsClickHValue(float value) {
		this.bcoptionsClickHValue = value;
	}

	public float getBcoptionsClickHValue() {
		return this.bcoptionsClickHValue;
	}
		
	
	public void setBcoptionsV0Temperature(float value) {
		this.bcoptionsV0Temperature = value;
	}
	
	public float getBcoptionsV0Temperature()	{
		return this.bcoptionsV0Temperature;
	}
	
	public void setBcoptionsZeroingInclination(int value) {
		this.bcoptionsZeroingInclination = value;
	}

	public int getBcoptionsZeroingInclination() {
		return this.bcoptionsZeroingInclination;
	}
	
	public void setBcoptionsPowderTemperature(float value) {
		this.bcoptionsPowderTemperature = value;
	}
	
	public float getBcoptionsPowderTemperature()	{			
		return this.bcoptionsPowderTemperature;
	}
	
	public void setBcoptionsUseParams(byte value) {
		this.bcoptionsUseParams = value;
	}

	public byte getBcoptionsUseParams() {
		return this.bcoptionsUseParams;
	}
	
	public void setBcoptionsBulletVelocityCurrentTemperature(float value) {
		this.bcoptionsBulletVelocityCurrentTemperature = value;
	}

	public float getBcoptionsBulletVelocityCurrentTemperature() {
		return this.bcoptionsBulletVelocityCurrentTemperature;
	}
	
	
	
	/**
	 * Stores the value in Celsius, the unit toLocalizedTemperature expects; conversion from
	 * display units happens in the fromLocalized* methods, not here.
	 */
	public void setTemperature(float value)	{
		
		this.atmosphereTemperature = value;
	}

	public float getTemperature() {
		return this.atmosphereTemperature;
	}

	public void setTemperatureAuto(boolean value) {
		this.atmosphereTemperatureAuto = value;
	}

	public boolean getTemperatureAuto() {
		return this.atmosphereTemperatureAuto;
	}
	
	/**
	 * Pressure is held in mm Hg, the input unit of toLocalizedPressure.
	 */
	public void setPressure(float value) {
		this.atmospherePressure = value;
	}

	public float getPressure() {		
		return this.atmospherePressure;
	}

	public void setPressureAuto(boolean value) {
		this.atmospherePressureAuto = value;
	}


	public boolean getPressureAuto() {		
		return this.atmospherePressureAuto;
	}

	
	public void setHumidity(int value) {
		this.atmosphereHumidity = value;
	}

	public int getHumidity() {
		return this.atmosphereHumidity;
	}

	public void setHumidityAuto(boolean value) {
		this.atmosphereHumidityAuto = value;
	}

	public boolean getHumidityAuto() {
		return this.atmosphereHumidityAuto;
	}



	
	/**
	 * Wind speed is held in m/s, the input unit of toLocalizedWindSpeed.
	 */
	public void setWindSpeed(float value)
	{
		this.windSpeed = value;
	}

	public float getWindSpeed() {
		return this.windSpeed;
	}
	
	
	
	/**
	 * windAzimuth and windAzimuthRelative are separate slots; neither setter derives the other.
	 */
	public void setWindAzimuth(int value) {
		this.windAzimuth = value;
	}
	
	public int getWindAzimuth() {		
		return windAzimuth;
	}
	
	public void setWindAzimuthRelative(int value) {
		windAzimuthRelative = value;
	}
	
	public int getWindAzimuthRelative() {
		return windAzimuthRelative;
	}
	
	
	
	public void setMeteostationWindAzimuth(int value) {
		
		this.meteostationWindAzimuth = value;
	}
	
	public int getMeteostationWindAzimuth() {
		
		return this.meteostationWindAzimuth;
	}
	
	public void setMeteostationWindSpeed(float value) {
		
		this.meteostationWindSpeed = value;
	}
	
	public float getMeteostationWindSpeed() {		
		
		return this.meteostationWindSpeed;
	}

	
	public void setMeteostationTemperature(float value) {
		
		this.meteostationTemperature = value;
	}
	
	public float getMeteostationTemperature() {
		
		return this.meteostationTemperature;
	}

	public void setMeteostationPressure(float value) {
		
		this.meteostationPressure = value;
	}
	
	public float getMeteostationPressure() {
		
		return this.meteostationPressure;
	}

	public void setMeteostationHumidity(int value) {
		
		this.meteostationHumidity = value;
	}

	
	
	public int getMeteostationHumidity() {		
			
		return this.meteostationHumidity;
	}

	boolean meteostationStatus;
	
	public void setMeteostationStatus(boolean status) {
		this.meteostationStatus = status;
	}

	
	public boolean getMeteostationStatus() {
	
		return this.meteostationStatus;
	}
	
	/**
	 * Expects METEOSTATION_MODE_TARGET or METEOSTATION_MODE_COMPASS but stores any int.
	 */
	public void setMeteostationMode(int meteostationMode )	{
		this.meteostationMode = meteostationMode;
		
	}



	public int getMeteostationMode()	{
		
		return this.meteostationMode;
	}
	
	
	
	/**
	 * Rangefinder values are stored as given; distances here are in meters if they go through
	 * toLocalizedDistance.
	 */
	public void setRangefinderDistanceReset(float value) {
		this.distanceReset = value;
	}
	
	public float getRangefinderDistanceReset() {
		return this.distanceReset;
	}
	
	public void setRangefinderCorrectionDistance(float value) {
		
		this.distanceCorrection = value;
	}
	
	
	public float getRangefinderCorrectionDistance() {		
		
		return this.distanceCorrection;
	}

	public void setRangefinderCorrection(float correction) {
		this.correction = correction;
	}
	
	public float getRangefinderCorrection() {
		return this.correction;	
	}
	
	public void setRangefinderDistance(float distance) {
		rangefinderDistance = distance;
	}
	
	public float getRangefinderDistance() {
		return rangefinderDistance;
	}
	
	public void setRangefinderPitch(int pitch) {
		this.rangefinderPitch = pitch;
	}
	
	public int getRangefinderPitch() {
		return this.rangefinderPitch;
	}
	
	public void setRangefinderAzimuth(int azimuth) {
		this.rangefinderAzimuth = azimuth;
	}
	
	public int getRangefinderAzimuth() {
		return this.rangefinderAzimuth;
	}
	
	public void setRangefinderButtonEnabled(boolean enabled) {
		this.rangefinderButtonEnabled = enabled;
	}
	
	public boolean getRangefinderButtonEnabled() {
		return this.rangefinderButtonEnabled;
	}

	
	public void setDisplayBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public byte getDisplayBrightness() {			
		return this.brightness;
	}
	
	public void setDisplayAutoBrightness(boolean autoBrightness)	{
		
		this.autoBrightness = autoBrightness;	
	}

	public boolean getDisplayAutoBrightness() {
		return this.autoBrightness;
	}
	
	
	public void setDisplayColorMode(int displayColorMode)	{
		
		this.displayColorMode = displayColorMode;
	}
	
	public int getDisplayColorMode() {
		return this.displayColorMode;
	}
	
	public void setDisplayRotateMode(int rotate) {	
		this.displayRotateMode = rotate;
	}
	
	public int getDisplayRotateMode()	{		
		return this.displayRotateMode;
	}
	
	
	
	
	public void setLocalizationLanguage(int language) {
		this.languageLocalization = language;
	}

	public int getLocalizationLanguage() {		
		return this.languageLocalization;
	}
	
	public void setLocalizationDistance(int distance) {
		this.distanceLocalization = distance;
	}
	
	public int getLocalizationDistance() {		
		return this.distanceLocalization;
	}

	public void setLocalizationTemperature(int temperature) {
		this.temperatureLocalization = temperature;
	}
	
	public int getLocalizationTemperature() {
		return this.temperatureLocalization;
	}

	public void setLocalizationPressure(int pressure) {
		this.pressureLocalization = pressure;
	}

	public int getLocalizationPressure() {		
		return this.pressureLocalization;
	}
	
	public void setLocalizationHeightAboveSight(int heightAboveSight) {
		this.heightAboveSightLocalization = heightAboveSight;
	}
	
	public int getLocalizationHeightAboveSight() {
		return this.heightAboveSightLocalization;
	}

	public void setLocalizationSpeed(int speed) {
		this.speedLocalization = speed;
	}
	
	public int getLocalizationSpeed() {
		return speedLocalization;
	}
	
	public void setLocalizationWindSpeed(int windSpeed) {
		
		this.windSpeedLocalization = windSpeed;
	}
	
	public int getLocalizationWindSpeed() {
		return windSpeedLocalization;
	}
	
	public void setLocalizationWindDirection(int windDirection) {	
		this.windDirectionLocalization = windDirection;
	}
	
	public int getLocalizationWindDirection() {		
		return windDirectionLocalization;
	}
	
	
	// The main offset unit is also used as the corrections unit
	public void setLocalizationOffsetMain(int offsetMain) {		
		this.offsetMainLocalization = offsetMain;
		
		this.correctionsLocalization = offsetMain;
	}
	
	/**
	 * Returns correctionsLocalization, which setLocalizationOffsetMain always keeps equal to
	 * offsetMainLocalization.
	 */
	public int getLocalizationOffsetMain() {
		return correctionsLocalization;
	}

	
	/**
	 * The alternate offset unit is independent of the main one and drives only
	 * toLocalizedOffsetAlt/fromLocalizedOffsetAlt.
	 */
	public void setLocalizationOffsetAlt(int offsetAlt) {		
		this.offsetAltLocalization = offsetAlt;
	}
	
	public int getLocalizationOffsetAlt() {		
		return this.offsetAltLocalization;
	}

	public void setLocalizationClick(int click) {
		this.clickLocalization = click;
	}

	public int getLocalizationClick() {
		return this.clickLocalization;
	}

	public void setLocalizationBulletSize(int bulletSize)	{
		this.bulletSizeLocalization = bulletSize;
	}
	
	public int getLocalizationBulletSize() {			
		return this.bulletSizeLocalization;
	}

	public void setLocalizationBulletWeight(int bulletWeight) {			
		this.bulletWeightLocalization = bulletWeight;
	}

	public int getLocalizationBulletWeight() {		
		return this.bulletWeightLocalization;
	}

	public void setLocalizationTwistValue(int twistValue) {
		this.twistValueLocalization = twistValue;
	}

	public int getLocalizationTwistValue() {			
		return this.twistValueLocalization;	
	}
	

	/**
	 * Device status setters store the value as given with no range checks.
	 */
	public void setChargeLevel(int value) {
		this.chargeLevel = value;	
	}

	public int getChargeLevel() {
		return this.chargeLevel;
	}

	public void setCompassCalibStatus(boolean value) {
		this.compassCalibStatus = value;
	}
	
	public boolean getCompassCalibStatus() {		
		return this.compassCalibStatus;
	}
	
	public void setLedEnabled(boolean value) {		
		this.ledEnabled = value;
	}

	public boolean getLedEnabled() {	
		return this.ledEnabled;
	}
	
	public void setRfEnabled(boolean value) {
		this.rfEnabled = value;				
	}

	public boolean getRfEnabled() {
		return this.rfEnabled;
	}
	
	
	public void setTrueNorthEnabled(boolean value) {		
		this.trueNorthEnabled = value;	
	}


	public boolean getTrueNorthEnabled() {
		return this.trueNorthEnabled;
	}
	
	
	/**
	 * Declination is only stored; no converter in this class applies it.
	 */
	public void setMagneticDeclination(float value) {
		magneticDeclination = value;
	}
	
	public float getMagneticDeclination() {
		return magneticDeclination;
	}
	
	public void setRfFrequencyOffset(int value) {
		
		rfFrequencyOffset = value;
	}
	
	public int getRfFrequencyOffset() {
		
		return this.rfFrequencyOffset;
	}
	
	
	
	
	public void setCurrentTemperature(float value) {
		currentTemperature = value;
	}
	
	public float getCurrentTemperature() {
		return currentTemperature;
	}
	
	
	/**
	 * Any state may follow any other; this is a plain store.
	 */
	public void setMeasurementStatus(MeasurementStatus status) {
		measurementStatus = status;
		
	}
	
	public MeasurementStatus getMeasurementStatus() {
		
		return measurementStatus;
	}
	
	
	
	
	public void setDoorFanOpened(boolean value) {
		doorFanOpened = value;
	}
	
	public boolean getDoorFanOpened() {
		return doorFanOpened;
	}
	
	
	
	public void setFanOperating(boolean value) {
		fanOperating = value;
	}
	
	public boolean getFanOperating() {
		return fanOperating;
	}
	
	
	
	public void setMeasurementInterval(int value) {
		measurementInterval = value;
	}
	
	public int getMeasurementInterval() {
		return measurementInterval;
	}
	

	
	/**
	 * Keeps the caller's Location object, not a copy, so later changes to that object show through
	 * getLastLocation.
	 */
	public void setLastLocation(Location loc) {
		
		lastLocation = loc;
	}
	
	public Location getLastLocation() {
		
		return lastLocation;
	}

	
	
	public void setTargetDistance(float value) {
		targetDistance = value;
	}
	
	public float getTargetDistance() {
		return targetDistance;
	}
	
	public void setTargetElevation(float value) {
		targetElevation = value;
	}
	
	public float getTargetElevation() {
		return targetElevation;
	}
	
	public void setTargetWindage(float value) {
		targetWindage = value;
	}
	
	public float getTargetWindage() {
		return targetWindage;
	}

	public void setCurrentDistance(float value) {
		currentDistance = value;
	}
	
	public float getCurrentDistance() {
		return currentDistance;
	}
	
	public void setCurrentElevation(float value) {
		currentElevation = value;
	}
	
	public float getCurrentElevation() {
		return currentElevation;
	}
	
	public void setCurrentWindage(float value) {
		currentWindage = value;
	}
	
	public float getCurrentWindage() {
		return currentWindage;
	}

	public void setRangeInterval(int value) {
		rangeInterval = value;
	}
	
	public int getRangeInterval() {
		return rangeInterval;
	}
	

	public void setRangeExternElevation(float value) {
		rangeExternElevation = value;
	}
	
	public float getRangeExternElevation() {
		return rangeExternElevation;
	}


	public void setRangeExternWindage(float value) {
		rangeExternWindage = value;
	}
	
	public float getRangeExternWindage() {
		return rangeExternWindage;
	}


	public void setPitch(int value) {
		pitch = value;
	}
	
	public int getPitch() {
		return pitch;
	}
	
	public void setHeading(int value) {
		heading = value;
	}
	
	public int getHeading() {
		return heading;
	}

	public void setRoll(int value) {
		roll = value;
	}
	
	public int getRoll() {
		return roll;
	}
	

	public void setClicksCurrent(int value) {
		clicksCurrent = value;
	}
	
	public int getClicksCurrent() {
		return clicksCurrent;

	}
	
	
	public void setClicksTarget(int value) {
		clicksTarget = value;
	}
	
	
	public int getClicksTarget() {
		return clicksTarget;
	}
	
	
	public void setWindageClicks(int value) {
		windageClicks = value;
	}
	
	public int getWindageClicks() {
		return windageClicks;	
	}
	
	
	public void setClicksInterval(int value) {
		clicksInterval = value;
	}
	
	public int getClicksInterval() {
		return clicksInterval;
	}

	
	
	public void setClicksElevationCorrection(int value) {
		clicksElevationCorrection = value;
	}
	
	public int getClicksElevationCorrection() {
		return clicksElevationCorrection;
	}
	

	public void setClicksWindageCorrection(int value) {
		clicksWindageCorrection = value;
	}
	
	public int getClicksWindageCorrection() {
		return clicksWindageCorrection;
	}
	
	
	
	public void setSpinDriftTwistValue(float value) {
		
		spinDriftTwistValue = value;
	}
	
	
	public float getSpinDriftTwistValue() {
		
		return spinDriftTwistValue;
	}

	public void setSpinDriftTwistDirection(int value) {
		spinDriftTwistDirection = value;
		
	}
	
	public int getSpinDriftTwistDirection() {
		
		return spinDriftTwistDirection;
	}

	
	public void setSpinDriftCaliber(float value) {	
		spinDriftCaliber = value;
	}
	
	public float getSpinDriftCaliber() {		
		return spinDriftCaliber;
	}
	
	
	
	
	
	public void setSpinDriftBulletWeight(float value) {
		spinDriftBulletWeight = value;
	}
	
	public float getSpinDriftBulletWeight() {
		return spinDriftBulletWeight;
	}
	
	
	public void setSpinDriftBulletLength(float value) {
		spinDriftBulletLength = value;
	}
	
	public float getSpinDriftBulletLength() {
		return spinDriftBulletLength;
	}
	
	

	public void setSpinDriftFGS(float value) {
		spinDriftFGS = value;
	}
	
	public float getSpinDriftFGS() {
		return spinDriftFGS;	
	}
	
	
	
	public void setCoriolisLatitude(int value) {
		coriolisLatitude = value;
	}
	
	
	public int getCoriolisLatitude() {
		return coriolisLatitude;
	}
	
	
	public void setCoriolisAzimuth(int value) {
		
		coriolisAzimuth = value;
	}
	
	public int getCoriolisAzimuth() {
		
		return coriolisAzimuth;
	}
	
	
	public void setCoriolisAuto (byte value) {
		this.coriolisAuto = value;
		
	}
	
	public byte getCoriolisAuto() {	
		return this.coriolisAuto;
	}
	
	
	
	
		
	public void setSmartphoneAzimuth(float azimuth) {
		smartphoneAzimuth = azimuth;
		
	}

	public float getSmartphoneAzimuth() {
		return smartphoneAzimuth;
	}

	
	
	/**
	 * Clears the list and adds count new points, each seeded with the current muzzleVelocity and
	 * bcoptionsV0Temperature; with 500 and 15, count 2 gives two points of 500 at 15. Zero or a
	 * negative count leaves the list empty, and no cap of five applies here.
	 */
	public void setBulletVelocityCount(int count) {
		bulletVelocityPoints.clear();
		for (int index = 0; index < count; index++) {
			bulletVelocityPoints.add(new BulletVelocityPoint(muzzleVelocity, bcoptionsV0Temperature));
		}
		
	
	}
	
	public int getBulletVelocityCount() {
		
		return bulletVelocityPoints.size();
	}
	
	// Adds a point while fewer than five exist and returns the last point
	public BulletVelocityPoint addBulletVelocityPoint() {
	
		if (bulletVelocityPoints.size()<5) {
			bulletVelocityPoints.add(new BulletVelocityPoint(muzzleVelocity, bcoptionsV0Temperature));
		}
		
		// The list is never empty at this point because an add happens whenever fewer than five
		// exist; at five, the existing last point comes back and nothing is added.
		return bulletVelocityPoints.get(bulletVelocityPoints.size()-1);
		
	}
	
	
	/**
	 * Logs the request before the bounds check, so ignored out-of-range calls are logged too;
	 * remove(int) removes by position, not by object.
	 */
	public void removeBulletVelocityPoint(int index) {
		Log.d("myLogs",
				"Remove bullet velocity point."+
				"id: "+index+
				" List size: "+bulletVelocityPoints.size());
		
		if ((index>=0) && (index < bulletVelocityPoints.size())) {
			bulletVelocityPoints.remove(index);
		}
	}
	
	
	
	/**
	 * Only the upper bound is checked; a negative index reaches get and throws
	 * IndexOutOfBoundsException.
	 */
	public void setBulletVelocityPointV0(int index, float value) {
		
		if (index > (bulletVelocityPoints.size()-1)) return;
		
		bulletVelocityPoints.get(index).setSpeed(value);
	}
	
	public void setBulletVelocityPointTV0(int index, float value) {
		
		if (index > (bulletVelocityPoints.size()-1)) return;
		
		bulletVelocityPoints.get(index).setTemperature(value);
	}
	
	
	/**
	 * Returns null for an index past the end; a negative index throws instead.
	 */
	public BulletVelocityPoint getBulletVelocityPoint(int index) {
		
		if (index > (bulletVelocityPoints.size()-1)) return null;
		else return bulletVelocityPoints.get(index);
	}
	
	/**
	 * Matches with equals and returns -1 when the point is not in the list.
	 */
	public int getBulletVelocityPointIndex(BulletVelocityPoint point) {
		
		return bulletVelocityPoints.indexOf(point);
	}
	
	
	
	
	
	

	/**
	 * Every unit constant below is both a switch case in the converters and a position in the
	 * label list built by createLocalizationArrays, so the order of the add calls there must match
	 * these values.
	 */
	public static final int		METEOSTATION_MODE_TARGET = 0;
	public static final int		METEOSTATION_MODE_COMPASS = 1;
	
	/**
	 * MOA is 0 here, so clickLocalizationArray's first entry must be the MOA label.
	 */
	public static final int	    CLICK_DIMENSION_MOA = 0;		
	public static final int	    CLICK_DIMENSION_MIL = 1;
	public static final int		CLICK_DIMENSION_MM_M = 2;
	public static final int 	CLICK_DIMENSION_IN_Y = 3;
	
	public static final int		BULLET_SIZE_DIMENSION_IN = 0;
	public static final int		BULLET_SIZE_DIMENSION_MM = 1;

	public static final int 	BULLET_WEIGHT_DIMENSION_GR = 0;
	public static final int		BULLET_WEIGHT_DIMENSION_G = 1;
	
	public static final int 	TWIST_DIMENSION_MM = 0;
	public static final int 	TWIST_DIMENSION_CM = 1;
	public static final int		TWIST_DIMENSION_IN = 2;
	
	public static final int 	PRESSURE_DIMENSION_MM_HG = 0;
	public static final int		PRESSURE_DIMENSION_HPA = 1;
	public static final int 	PRESSURE_DIMENSION_MBAR = 2;	
	
	public static final int		WIND_SPEED_DIMENSION_M_S = 0;
	public static final int 	WIND_SPEED_DIMENSION_F_S = 1;
	public static final int		WIND_SPEED_DIMENSION_KM_H = 2;
	public static final int		WIND_SPEED_DIMENSION_MPH = 3;
	
	public static final int 	SPEED_DIMENSION_M_S = 0;
	public static final int		SPEED_DIMENSION_F_S = 1;
	public static final int		SPEED_DIMENSION_KM_H = 2;
	public static final int		SPEED_DIMENSION_MPH = 3;
	
	public static final int 	DISTANCE_DIMENSION_M = 0;
	public static final int		DISTANCE_DIMENSION_Y = 1;

	
	
	public static final int 	WIND_DIRECTION_DIMENSION_DEGREES = 0;
	public static final int 	WIND_DIRECTION_DIMENSION_HOURS = 1;

	public static final int 	TEMPERATURE_DIMENSION_C = 0;
	public static final int 	TEMPERATURE_DIMENSION_F = 1;
	
	public static final int 	HEIGHT_DIMENSION_MM = 0;
	public static final int 	HEIGHT_DIMENSION_CM = 1;
	public static final int 	HEIGHT_DIMENSION_IN = 2;
	
	/**
	 * Seven offset units, matching the seven entries of offsetLocalizationArray in order.
	 */
	public static final int 	OFFSET_DIMENSION_MIL = 0;
	public static final int 	OFFSET_DIMENSION_TMOA = 1;
	public static final int 	OFFSET_DIMENSION_SMOA = 2;
	public static final int 	OFFSET_DIMENSION_IN = 3;
	public static final int 	OFFSET_DIMENSION_CM = 4;
	public static final int 	OFFSET_DIMENSION_MM	= 5;
	public static final int 	OFFSET_DIMENSION_CLICK = 6;
	
	

	/**
	 * Any index other than meters is treated as yards: 100 m gives about 109.36.
	 */
	public float toLocalizedDistance(float meters) {	
		if (this.distanceLocalization!=DISTANCE_DIMENSION_M) {
			return meters / 0.9144f;
		}
		else {
			return meters;
		}	
	}

	/**
	 * Inverse of toLocalizedDistance: 100 yards gives 91.44 m.
	 */
	public float fromLocalizedDistance(float localizedValue) {
		if (this.distanceLocalization!=DISTANCE_DIMENSION_M) {
			return localizedValue * 0.9144f;
		}
		else {
			return localizedValue;
		}	
	}


	/**
	 * Any index other than Celsius means Fahrenheit: 15 gives 59.
	 */
	public float toLocalizedTemperature(float celsius) {
		if (this.temperatureLocalization!=TEMPERATURE_DIMENSION_C) {
			return  (celsius)*1.8f+32.0f;
		}	
		else {
			return celsius;
		}	
	}


	/**
	 * Inverse: 59 gives 15; a round trip can drift in the last float bit.
	 */
	public float fromLocalizedTemperature(float localizedValue) {
		if (this.temperatureLocalization!=TEMPERATURE_DIMENSION_C) {
			return  (localizedValue-32.0f)*5.0f/9.0f;
		}	
		else {
			return localizedValue;
		}	
	}
	
	
	/**
	 * hPa and mbar use the same factor because the two units are equal; 745 mm Hg gives about
	 * 993.25. An unknown index returns mm Hg unchanged.
	 */
	public float toLocalizedPressure(float mmhg) {
		switch (this.pressureLocalization) {
		case PRESSURE_DIMENSION_MM_HG:
			return mmhg;	
		case PRESSURE_DIMENSION_HPA:
			return mmhg/0.7500638f;
		case PRESSURE_DIMENSION_MBAR:
			return mmhg/0.7500638f;
		default:
			return mmhg;	
		}
	}
	
	/**
	 * Multiplies by the same factor toLocalizedPressure divides by, so 993.25 hPa gives back about
	 * 745 mm Hg.
	 */
	public float fromLocalizedPressure(float localizedValue) {
		switch (this.pressureLocalization) {
		case PRESSURE_DIMENSION_MM_HG:
			return localizedValue;	
		case PRESSURE_DIMENSION_HPA:
			return localizedValue * 0.7500638f;
		case PRESSURE_DIMENSION_MBAR:
			return localizedValue * 0.7500638f;
		default:
			return localizedValue;	
		}
	}
	
	

	/**
	 * Millimeters to cm or inches: 100 mm gives 10 cm or about 3.94 in; an unknown index returns
	 * mm.
	 */
	public float toLocalizedHeightAboveSight(float mm) {

		switch (this.heightAboveSightLocalization) {
		case HEIGHT_DIMENSION_MM:
			return mm;
		case HEIGHT_DIMENSION_CM:
			return mm/10.0f;
		case HEIGHT_DIMENSION_IN:
			return mm/25.4f;
		default:
			return mm;
		}
	}

	/**
	 * Inverse of toLocalizedHeightAboveSight: 10 cm gives 100 mm, 1 in gives 25.4 mm.
	 */
	public float fromLocalizedHeightAboveSight(float localizedValue) {

		switch (this.heightAboveSightLocalization) {
		case HEIGHT_DIMENSION_MM:
			return localizedValue;
		case HEIGHT_DIMENSION_CM:
			return localizedValue*10.0f;
		case HEIGHT_DIMENSION_IN:
			return localizedValue*25.4f;
		default:
			return localizedValue;
		}
	}

	
	
	/**
	 * 500 m/s gives about 1640.4 ft/s, 1800 km/h or 1118.5 mph; an unknown index falls to the mph
	 * factor rather than m/s.
	 */
	public float toLocalizedSpeed(float ms) {

		switch (this.speedLocalization) {

		case SPEED_DIMENSION_M_S:
			return ms;
		case SPEED_DIMENSION_F_S:
			return ms/0.3048f;
		case SPEED_DIMENSION_KM_H:
			return ms*3.6f;
		case SPEED_DIMENSION_MPH:
			return ms*2.237f;
		default:
			return ms*2.237f;	
		}		
	}

	/**
	 * Inverse of toLocalizedSpeed, with the same mph fallback for an unknown index.
	 */
	public float fromLocalizedSpeed(float localizedValue) {

		switch (this.speedLocalization) {

		case SPEED_DIMENSION_M_S:
			return localizedValue;
		case SPEED_DIMENSION_F_S:
			return localizedValue*0.3048f;
		case SPEED_DIMENSION_KM_H:
			return localizedValue/3.6f;
		case SPEED_DIMENSION_MPH:
			return localizedValue/2.237f;
		default:
			return localizedValue/2.237f;	
		}		
	}


	/**
	 * Same factors and mph fallback as toLocalizedSpeed, but chosen by windSpeedLocalization.
	 */
	public float toLocalizedWindSpeed(float ms) {
		switch (this.windSpeedLocalization) {

		case WIND_SPEED_DIMENSION_M_S:
			return ms;
		case WIND_SPEED_DIMENSION_F_S:
			return ms/0.3048f;
		case WIND_SPEED_DIMENSION_KM_H:
			return ms*3.6f;
		case WIND_SPEED_DIMENSION_MPH:
			return ms*2.237f;
		default:
			return ms*2.237f;	
		}		
	}

	/**
	 * Inverse of toLocalizedWindSpeed: 18 km/h gives 5 m/s.
	 */
	public float fromLocalizedWindSpeed(float localizedValue) {
		
		switch (this.windSpeedLocalization) {

		case WIND_SPEED_DIMENSION_M_S:
			return localizedValue;
		case WIND_SPEED_DIMENSION_F_S:
			return localizedValue*0.3048f;
		case WIND_SPEED_DIMENSION_KM_H:
			return localizedValue/3.6f;
		case WIND_SPEED_DIMENSION_MPH:
			return localizedValue/2.237f;
		default:
			return localizedValue/2.237f;	
		}		
	}
	
	
	/**
	 * Kept as a shorter name for the main-unit conversion; both go through offsetMainLocalization.
	 */
	public float toLocalizedOffset(float mil, float distance) {
		
		return toLocalizedOffsetMain(mil,distance);
	}	
		
	/**
	 * Angular units ignore distance; linear units scale by it, since 1 mil spans 1 mm per meter: 1
	 * mil at 100 m gives 100 mm, 10 cm or about 3.94 in. Clicks divide by bcoptionsClickVValue, so
	 * 0.5 mil at 0.1 per click gives 5, and a zero click value gives 0 instead of dividing by
	 * zero.
	 */
	public float toLocalizedOffsetMain(float mil, float distance) {

		switch (this.offsetMainLocalization) {
	
		case OFFSET_DIMENSION_MIL:
			return mil;
		case OFFSET_DIMENSION_TMOA:
				return mil*3.4377f;
		case OFFSET_DIMENSION_SMOA:
				return mil*3.6f;

			
		case OFFSET_DIMENSION_IN:
			return mil*distance*0.03937f;	
		case OFFSET_DIMENSION_CM:
			return mil*distance/10.0f;
		case OFFSET_DIMENSION_MM:
			return mil*distance/1.0f;
			
		case OFFSET_DIMENSION_CLICK:
			if (bcoptionsClickVValue==0) return 0;
			else	return mil/bcoptionsClickVValue;
		default:
			return mil;
		}
	}

	public float fromLocalizedOffset(float localizedValue, float distance) {
		
		return fromLocalizedOffsetMain(localizedValue, distance);
	}
	
	/**
	 * Inverse of toLocalizedOffsetMain: 10 cm at 100 m gives 10 * 10 / 100 = 1 mil, and 5 clicks
	 * at 0.1 give 0.5 mil. Linear units return 0 at distance 0 instead of a float division by
	 * zero, which would yield infinity or NaN.
	 */
	public float fromLocalizedOffsetMain(float localizedValue, float distance) {
		
		switch (this.offsetMainLocalization) {

		case OFFSET_DIMENSION_MIL:
			return localizedValue;
		case OFFSET_DIMENSION_TMOA:
			return localizedValue/3.4377f;
		case OFFSET_DIMENSION_SMOA:
			return localizedValue/3.6f;

		case OFFSET_DIMENSION_IN:
			if (distance==0) return 0;
			else	return localizedValue/0.03937f/distance;	
		case OFFSET_DIMENSION_CM:
			if (distance==0) return 0;
			else return localizedValue*10/distance;
		case OFFSET_DIMENSION_MM:
			if (distance==0) return 0;
			else return localizedValue*1/distance;
			
		case OFFSET_DIMENSION_CLICK:
			return localizedValue * bcoptionsClickVValue;
		default:
			return localizedValue;
		}
	}

	/**
	 * Same formulas as the main offset but chosen by offsetAltLocalization; the click case still
	 * divides by bcoptionsClickVValue.
	 */
	public float toLocalizedOffsetAlt(float mil, float distance) {

		switch (this.offsetAltLocalization) {
	
		case OFFSET_DIMENSION_MIL:
			return mil;
		case OFFSET_DIMENSION_TMOA:
				return mil*3.4377f;
		case OFFSET_DIMENSION_SMOA:
				return mil*3.6f;

			
		case OFFSET_DIMENSION_IN:
			return mil*distance*0.03937f;	
		case OFFSET_DIMENSION_CM:
			return mil*distance/10.0f;
		case OFFSET_DIMENSION_MM:
			return mil*distance/1.0f;
			
		case OFFSET_DIMENSION_CLICK:
			if (bcoptionsClickVValue==0) return 0;
			else	return mil/bcoptionsClickVValue;
		default:
			return mil;
		}
	}

	/**
	 * Inverse of toLocalizedOffsetAlt, with the same zero-distance rule for linear units.
	 */
	public float fromLocalizedOffsetAlt(float localizedValue, float distance) {
		
		switch (this.offsetAltLocalization) {

		case OFFSET_DIMENSION_MIL:
			return localizedValue;
		case OFFSET_DIMENSION_TMOA:
			return localizedValue/3.4377f;
		case OFFSET_DIMENSION_SMOA:
			return localizedValue/3.6f;

		case OFFSET_DIMENSION_IN:
			if (distance==0) return 0;
			else	return localizedValue/0.03937f/distance;	
		case OFFSET_DIMENSION_CM:
			if (distance==0) return 0;
			else return localizedValue*10/distance;
		case OFFSET_DIMENSION_MM:
			if (distance==0) return 0;
			else return localizedValue*1/distance;
			
		case OFFSET_DIMENSION_CLICK:
			return localizedValue * bcoptionsClickVValue;
		default:
			return localizedValue;
		}
	}

	/**
	 * Converts a click size in mil: 0.1 mil gives 0.34377 MOA or 10 for mm per 100 m (1 mil spans
	 * 100 mm at 100 m); the in-per-100-yards case and any unknown index both multiply by 3.6,
	 * giving 0.36.
	 */
	public float toLocalizedClickValue(float mil) {
		switch (this.clickLocalization) {

		case CLICK_DIMENSION_MIL:
			return mil;
		case CLICK_DIMENSION_MOA:
			return mil*3.4377f;
		case CLICK_DIMENSION_MM_M:
			return (mil)*100f;
		case CLICK_DIMENSION_IN_Y:
			return mil*3.6f;
		default:
			return mil*3.6f;
		}

	}

	/**
	 * Inverse of toLocalizedClickValue, with the same 3.6 fallback for an unknown index.
	 */
	public float fromLocalizedClickValue(float localizedValue) {
		switch (this.clickLocalization) {

		case CLICK_DIMENSION_MIL:
			return localizedValue;
		case CLICK_DIMENSION_MOA:
			return localizedValue/3.4377f;
		case CLICK_DIMENSION_MM_M:
			return (localizedValue)/100f;
		case CLICK_DIMENSION_IN_Y:
			return localizedValue/3.6f;
		default:
			return localizedValue/3.6f;
		}

	}

	
	
	/**
	 * Twist is held in inches: 10 in gives about 254 mm or 25.4 cm; an unknown index returns
	 * inches.
	 */
	public float toLocalizedTwistValue(float inch) {
		
		switch (this.twistValueLocalization) {
			
			case TWIST_DIMENSION_MM:
				return inch/0.0393701f;
			case TWIST_DIMENSION_CM:
				return inch/0.393701f;
			case TWIST_DIMENSION_IN:
				return inch;	
			default:
				return inch;
		}
	}

	/**
	 * Inverse of toLocalizedTwistValue: 254 mm gives about 10 in.
	 */
	public float fromLocalizedTwistValue(float localizedValue) {
		
		switch (this.twistValueLocalization) {
			
			case TWIST_DIMENSION_MM:
				return localizedValue*0.0393701f;
			case TWIST_DIMENSION_CM:
				return localizedValue*0.393701f;
			case TWIST_DIMENSION_IN:
				return localizedValue;	
			default:
				return localizedValue;
		}
	}
	
	/**
	 * Only the gram index converts (150 gr gives about 9.72 g); every other index returns grains
	 * unchanged.
	 */
	public float toLocalizedBulletWeight(float grain) {

		switch (this.bulletWeightLocalization) {
			case BULLET_WEIGHT_DIMENSION_G:
				return grain*0.064798f;
			default:
				return grain;
		}
	}

	public float fromLocalizedBulletWeight(float localizedValue) {

		switch (this.bulletWeightLocalization) {
			case BULLET_WEIGHT_DIMENSION_G:
				return localizedValue/0.064798f;
			default:
				return localizedValue;
		}
	}
	
	
	/**
	 * Bullet size is held in inches: 0.308 in gives 7.8232 mm.
	 */
	public float toLocalizedBulletSize(float inch) {
		
		switch (this.bulletSizeLocalization) {
			case BULLET_SIZE_DIMENSION_IN:
				return inch;
			case BULLET_SIZE_DIMENSION_MM:
				return inch*25.4f;	
			default:
				return inch;
		}
	}
	
	public float fromLocalizedBulletSize(float localizedValue) {
		
		switch (this.bulletSizeLocalization) {
			case BULLET_SIZE_DIMENSION_IN:
				return localizedValue;
			case BULLET_SIZE_DIMENSION_MM:
				return localizedValue/25.4f;	
			default:
				return localizedValue;
		}
	}




	/**
	 * Null until createLocalizationArrays runs, so the label getters below throw
	 * NullPointerException if called earlier, and IndexOutOfBoundsException if a localization
	 * index is past a list's end.
	 */
	ArrayList<String> distanceLocalizationArray;
	public ArrayList<String> temperatureLocalizationArray;
	public ArrayList<String> pressureLocalizationArray;
	ArrayList<String> heightAboveSightLocalizationArray;
	ArrayList<String> speedLocalizationArray;
	public ArrayList<String> windSpeedLocalizationArray;
	public ArrayList<String> windDirectionLocalizationArray;
	ArrayList<String> offsetLocalizationArray;
	ArrayList<String> clickLocalizationArray;
	ArrayList<String> bulletSizeLocalizationArray;
	ArrayList<String> bulletWeightLocalizationArray;
	ArrayList<String> twistValueLocalizationArray;

	ArrayList<String> atmosphereLocalizationBCOptionsArray;
	
	/**
	 * Returns the label at the current distance index, so the label always follows the unit the
	 * converters use.
	 */
	public String getDistanceLocalizationString() {			
		return distanceLocalizationArray.get(this.distanceLocalization);

	}

	public String getTemperatureLocalizationString() {

		return temperatureLocalizationArray.get(this.temperatureLocalization);

	}

	public String getPressureLocalizationString() {

		return pressureLocalizationArray.get(this.pressureLocalization);

	}
	
	/**
	 * Shares the pressure index with getPressureLocalizationString; the two lists differ only in
	 * their first, mm Hg entry.
	 */
	public String getPressureBCOptionsLocalizationString() {

		return atmosphereLocalizationBCOptionsArray.get(this.pressureLocalization);

	}

	public String getHeightAboveSightLocalizationString() {

		return heightAboveSightLocalizationArray.get(this.heightAboveSightLocalization);

	}

	public String getSpeedLocalizationString() {

		return speedLocalizationArray.get(this.speedLocalization);

	}

	
	public String getWindSpeedLocalizationString() {

		return windSpeedLocalizationArray.get(this.windSpeedLocalization);

	}

	public String getWindDirectionLocalizationString() {

		return windDirectionLocalizationArray.get(this.windDirectionLocalization);

	}
	
	/**
	 * Indexed by correctionsLocalization, which always equals the main offset unit.
	 */
	public String getOffsetLocalizationString() {

		return offsetLocalizationArray.get(this.correctionsLocalization);

	}
	
	public String getClickLocalizationString() {

		return clickLocalizationArray.get(this.clickLocalization);

	}

	public String getBulletSizeLocalizationString() {

		return bulletSizeLocalizationArray.get(this.bulletSizeLocalization);

	}
	
	public String getBulletWeightLocalizationString() {

		return bulletWeightLocalizationArray.get(this.bulletWeightLocalization);

	}

	public String getTwistValueLocalizationString() {

		return twistValueLocalizationArray.get(this.twistValueLocalization);

	}
	
	
	public int getActiveMap() {return this.activeMap;}
	public void setActiveMap(int i) {this.activeMap = i;}
	
	public void setDialogRenameTitle(String dialogRenameTitle) {this.dialogRenameTitle = dialogRenameTitle;}
	public String getDialogRenameTitle() {return this.dialogRenameTitle;}
	
	/**
	 * Declared after its accessors, which Java allows for fields; null until a caller sets it.
	 */
	String dialogRenameTitle;
	
	
	public void setPercentPower(boolean value) {this.percentPower = value;}
	public void setCR123A(boolean value) {this.CR123A = value;}
	
	
	public boolean getPercentPower() {return this.percentPower;} 
	public boolean getCR123A() {return this.CR123A;}
	
	/**
	 * Logs each change to the debug log before storing it.
	 */
	public void setTelemetryState(boolean value) {
		
		Log.d("LOG_TAG","Изменение флага "+value);
		this.telemetryState = value;
	}
	
	public void setBluetoothState(boolean value) {
		this.bluetoothState = value;
	}
	
	public boolean getTelemetryState() {return this.telemetryState;}
	
	public boolean getBluetoothState() {return this.bluetoothState;}
	
	/**
	 * Returns the live list, so callers that add or remove weapons change what every index-based
	 * accessor here sees.
	 */
	public ArrayList<Weapon> getWeaponList() {	
		return this.weaponList;
	}
	
	
	
	/**
	 * Appends to the end, so a profile's index is its position in call order.
	 */
	public void addRangefinderProfile(RangefinderProfileSettings profile) {
		
		rangefinderProfiles.add(profile);
		
		
	}
	
	public void clearRangeFinderProfiles() {rangefinderProfiles.clear();}
	
	public ArrayList<RangefinderProfileSettings> getRangefinderProfiles() {		
		return rangefinderProfiles;
	}
	
	public void setRangefinderCurrentProfile(int value) {
		
		activeRangefinderProfile = value;
	}
	
	public int getRangefinderCurrentProfile() {
		
		return activeRangefinderProfile;
	}

	

	// Renders the text into a bitmap and draws it to the right of the icon
	public Bitmap createHomeIconBitmap(String text, LayoutInflater inflater, Bitmap bitmapIcon) {		
		
		// Inflating with a null root means layout parameters from the XML root are not applied;
		// the view is only measured and drawn, never attached.
		TextView textView = (TextView)inflater.inflate(R.layout.up_text, null);
		
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setBackgroundColor(Color.TRANSPARENT);
		
		
		// UNSPECIFIED passed as a whole measure spec equals size 0 in unspecified mode, so the
		// text view takes whatever width and height its text needs.
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// layout gives the view bounds; draw would paint nothing sensible without them.
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		
		// ARGB_8888 keeps the transparent background; createBitmap throws IllegalArgumentException
		// if the measured width or height is zero.
		Bitmap textBitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		textView.draw(canvas);
		
		// Width is text plus icon plus 10 and height follows the icon alone, so text taller than
		// the icon gets clipped at the top and bottom.
		Bitmap finalBitmap = Bitmap.createBitmap(textBitmap.getWidth()+bitmapIcon.getWidth()+10, bitmapIcon.getHeight(), textBitmap.getConfig());
				
		Matrix textMatrix = new Matrix();
		// With a 48 px icon and 22 px text the text starts at x 23 and y 13; the integer division
		// rounds an odd difference down, and taller text gives a negative y.
		textMatrix.setTranslate(bitmapIcon.getWidth()-25, (bitmapIcon.getHeight()-textBitmap.getHeight())/2);
		
		Matrix iconMatrix = new Matrix();		
		// Shifting the icon 10 px left cuts off its leftmost 10 columns; with a 48 px icon it
		// spans -10 to 38, so text starting at 23 overlaps it by 15 px.
		iconMatrix.setTranslate(-10, 0);
		
		
		Canvas c2 = new Canvas(finalBitmap);
		
		// The icon is drawn first so the text lies on top where the two overlap.
		c2.drawBitmap(bitmapIcon, iconMatrix, null);
		c2.drawBitmap(textBitmap, textMatrix, null);
		
		
		return finalBitmap;
	}

	
	/**
	 * Every new weapon gets three bullets named Bullet 1 to Bullet 3 with ids 0 to 2, and bullet 0
	 * selected.
	 */
	Weapon createWeapon(String nameWeapon, int iconResId)	{
		
		Weapon weapon = new Weapon();
		
		weapon.setId(iconResId);
		weapon.setName(nameWeapon);
		weapon.addBullet(createBullet("Bullet 1", 0));
		weapon.addBullet(createBullet("Bullet 2", 1));
		weapon.addBullet(createBullet("Bullet 3", 2));
		weapon.setCurrentBullet(0);
		
		return weapon;
	}
	
	/**
	 * New bullets start with a shot statistic of 0.
	 */
	Bullet createBullet(String nameBullet, int iconResId)	{
		
		Bullet bullet = new Bullet();
		
		bullet.setId(iconResId);
		bullet.setName(nameBullet);
		bullet.setStatistic(0);
		
		return bullet;
	}



	
	/**
	 * Eight weapons, matching the fixed 0 to 7 gun range in setCurrentBullet; each is created with
	 * id 0.
	 */
	private void createWeaponList(){
		
		weaponList.add(createWeapon("Weapon 1", 0));
		weaponList.add(createWeapon("Weapon 2", 0));
		weaponList.add(createWeapon("Weapon 3", 0));
		weaponList.add(createWeapon("Weapon 4", 0));
		weaponList.add(createWeapon("Weapon 5", 0));
		weaponList.add(createWeapon("Weapon 6", 0));
		weaponList.add(createWeapon("Weapon 7", 0));		
		weaponList.add(createWeapon("Weapon 8", 0));
		
		currentGun = 0;
		
	}
	
	/**
	 * Goes through the public setters, so these defaults use the same internal units as later
	 * writes: 745 is mm Hg.
	 */
	private void createAtmosphereSettings() {
		
		this.setTemperature(15f);
		this.setTemperatureAuto(true);
		this.setPressure(745f);
		this.setPressureAuto(false);
		this.setHumidity(60);
		this.setHumidityAuto(false);
		
	}
	
	
	/**
	 * Every default profile starts with 1500 for the impulse count and 0 for the enemy type.
	 */
	RangefinderProfileSettings createProfile(String nameProfile)	{
		
		RangefinderProfileSettings profile = new RangefinderProfileSettings();

		profile.setName(nameProfile);
		profile.setImpCount(1500);
		profile.setEnemyType(0);
		
		return profile;
	}

	/**
	 * Profile indexes follow this order, so index 0 is Near and index 4 is Sun.
	 */
	private void createRangefinderSettings() {

		addRangefinderProfile(createProfile("Near"));
		addRangefinderProfile(createProfile("Far"));
		addRangefinderProfile(createProfile("Forest"));
		addRangefinderProfile(createProfile("Precipitation"));
		addRangefinderProfile(createProfile("Sun"));

	}
	
	
	
	/**
	 * Builds a new list on each call and points currentEnemy at its first element.
	 */
	private void createEnemyList() {
		
		enemyList = new ArrayList<LatLong>();
		
		enemyList.add(new LatLong(55.685663,37.680599));
		enemyList.add(new LatLong(55.695663,37.670599));	
		enemyList.add(new LatLong(55.705663,37.660599));
		enemyList.add(new LatLong(55.715663,37.670599));
		currentEnemy = enemyList.get(0);
		
	}
	
	
	
	
	
	/**
	 * Each call builds fresh lists from the given context's resources and replaces the earlier
	 * ones; the add order in every list must follow the matching *_DIMENSION_* constants.
	 */
	public void createLocalizationArrays(Context context) {
		
		distanceLocalizationArray = new ArrayList<>();
		distanceLocalizationArray.add(context.getResources().getString(R.string.localization_distance_array_meters_short));
		distanceLocalizationArray.add(context.getResources().getString(R.string.localization_distance_array_yards_short));


		temperatureLocalizationArray = new ArrayList<>();
		temperatureLocalizationArray.add(context.getResources().getString(R.string.localization_temperature_array_сelsius));
		temperatureLocalizationArray.add(context.getResources().getString(R.string.localization_temperature_array_fahrenheit));


		pressureLocalizationArray = new ArrayList<>();
		pressureLocalizationArray.add(context.getResources().getString(R.string.localization_atmosphere_array_mm_hg));
		pressureLocalizationArray.add(context.getResources().getString(R.string.localization_atmosphere_array_hpa));
		pressureLocalizationArray.add(context.getResources().getString(R.string.localization_atmosphere_array_mbar));
		
		// Only the first entry uses a separate mm Hg resource; the hPa and mbar entries match
		// pressureLocalizationArray.
		atmosphereLocalizationBCOptionsArray = new ArrayList<>();
		atmosphereLocalizationBCOptionsArray.add(context.getResources().getString(R.string.localization_atmosphere_array_mm_hg_bcoptions));
		atmosphereLocalizationBCOptionsArray.add(context.getResources().getString(R.string.localization_atmosphere_array_hpa));
		atmosphereLocalizationBCOptionsArray.add(context.getResources().getString(R.string.localization_atmosphere_array_mbar));
		
		

		heightAboveSightLocalizationArray = new ArrayList<>();
		// Reuses the correction-unit resources in the order mm, cm, inch to match
		// HEIGHT_DIMENSION_MM, CM and IN.
		heightAboveSightLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_mm));
		heightAboveSightLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_cm));
		heightAboveSightLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_inch));


		speedLocalizationArray = new ArrayList<>();
		speedLocalizationArray.add(context.getResources().getString(R.string.localization_speed_array_m_s));
		speedLocalizationArray.add(context.getResources().getString(R.string.localization_speed_array_ft_s));
		speedLocalizationArray.add(context.getResources().getString(R.string.localization_speed_array_km_h));
		speedLocalizationArray.add(context.getResources().getString(R.string.localization_speed_array_mph_short));
		
		windSpeedLocalizationArray = new ArrayList<>();
		windSpeedLocalizationArray.add(context.getResources().getString(R.string.localization_wind_speed_array_m_s));
		windSpeedLocalizationArray.add(context.getResources().getString(R.string.localization_wind_speed_array_ft_s));
		windSpeedLocalizationArray.add(context.getResources().getString(R.string.localization_wind_speed_array_km_h));
		windSpeedLocalizationArray.add(context.getResources().getString(R.string.localization_wind_speed_array_mph_short));
		
		
		windDirectionLocalizationArray = new ArrayList<>();
		windDirectionLocalizationArray.add(context.getResources().getString(R.string.localization_wind_direction_array_degrees));
		windDirectionLocalizationArray.add(context.getResources().getString(R.string.localization_wind_direction_array_hours));
		
		// Seven entries in the order of OFFSET_DIMENSION_MIL through OFFSET_DIMENSION_CLICK.
		offsetLocalizationArray = new ArrayList<>();
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_mil_short));
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_TMOA));
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_SMOA));
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_inch));
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_cm));
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_mm));
		offsetLocalizationArray.add(context.getResources().getString(R.string.localization_corrections_array_clicks_short));
		
		
		// MOA comes first and mil second to match CLICK_DIMENSION_MOA = 0 and CLICK_DIMENSION_MIL
		// = 1.
		clickLocalizationArray = new ArrayList<>();
		clickLocalizationArray.add(context.getResources().getString(R.string.localization_clicks_moa));
		clickLocalizationArray.add(context.getResources().getString(R.string.localization_clicks_mil_short));
		clickLocalizationArray.add(context.getResources().getString(R.string.localization_clicks_mm_100m));
		clickLocalizationArray.add(context.getResources().getString(R.string.localization_clicks_in_100y));

		
		bulletSizeLocalizationArray = new ArrayList<>();
		bulletSizeLocalizationArray.add(context.getResources().getString(R.string.localization_in));
		bulletSizeLocalizationArray.add(context.getResources().getString(R.string.localization_mm));
	
	
		// Three labels are added; the weight converters treat only BULLET_WEIGHT_DIMENSION_G as a
		// real conversion.
		bulletWeightLocalizationArray = new ArrayList<>();
		bulletWeightLocalizationArray.add(context.getResources().getString(R.string.localization_grain_short));
		bulletWeightLocalizationArray.add(context.getResources().getString(R.string.localization_gram_short));
		bulletWeightLocalizationArray.add(context.getResources().getString(R.string.localization_mg));
	
		// The order mm, cm, in matches TWIST_DIMENSION_MM, CM and IN.
		twistValueLocalizationArray = new ArrayList<>();
		twistValueLocalizationArray.add(context.getResources().getString(R.string.localization_mm));
		twistValueLocalizationArray.add(context.getResources().getString(R.string.localization_cm));
		twistValueLocalizationArray.add(context.getResources().getString(R.string.localization_in));
	
	}


	// Conversions for an explicitly given unit instead of the current setting

	public float fromLocalizedBulletSize(float localizedValue, int dimension) {
		// Only millimeters are converted (7.8232 mm gives 0.308 in); any other dimension returns
		// the value as inches.
		switch (dimension) {
			case BULLET_SIZE_DIMENSION_MM:
				return localizedValue/25.4f;
			default:
				return localizedValue;
		}
	}

	/**
	 * Only the gram dimension divides by 0.064798; any other value returns grains.
	 */
	public float fromLocalizedBulletWeight(float localizedValue, int dimension) {
		switch (dimension) {
			case BULLET_WEIGHT_DIMENSION_G:
				return localizedValue/0.064798f;
			default:
				return localizedValue;
		}
	}

	/**
	 * As with the current-setting version, the in-per-100-yards case and unknown dimensions share
	 * the 3.6 divisor in the default branch.
	 */
	public float fromLocalizedClickValue(float localizedValue, int dimension) {
		switch (dimension) {
		case CLICK_DIMENSION_MIL:
			return localizedValue;
		case CLICK_DIMENSION_MOA:
			return localizedValue/3.4377f;
		case CLICK_DIMENSION_MM_M:
			return (localizedValue)/100f;
		default:
			return localizedValue/3.6f;
		}
	}

	/**
	 * Any dimension other than meters is treated as yards.
	 */
	public float fromLocalizedDistance(float localizedValue, int dimension) {
		if (dimension!=DISTANCE_DIMENSION_M) {
			return localizedValue * 0.9144f;
		}
		else {
			return localizedValue;
		}
	}

	/**
	 * Millimeters and any unknown dimension fall to the default and return the value unchanged.
	 */
	public float fromLocalizedHeightAboveSight(float localizedValue, int dimension) {
		switch (dimension) {
		case HEIGHT_DIMENSION_CM:
			return localizedValue*10.0f;
		case HEIGHT_DIMENSION_IN:
			return localizedValue*25.4f;
		default:
			return localizedValue;
		}
	}

	/**
	 * mm Hg and any unknown dimension return the value unchanged.
	 */
	public float fromLocalizedPressure(float localizedValue, int dimension) {
		switch (dimension) {
		case PRESSURE_DIMENSION_HPA:
			return localizedValue * 0.7500638f;
		case PRESSURE_DIMENSION_MBAR:
			return localizedValue * 0.7500638f;
		default:
			return localizedValue;
		}
	}

	/**
	 * Unknown dimensions are treated as mph, the same as the current-setting version.
	 */
	public float fromLocalizedSpeed(float localizedValue, int dimension) {
		switch (dimension) {
		case SPEED_DIMENSION_M_S:
			return localizedValue;
		case SPEED_DIMENSION_F_S:
			return localizedValue*0.3048f;
		case SPEED_DIMENSION_KM_H:
			return localizedValue/3.6f;
		default:
			return localizedValue/2.237f;
		}
	}

	/**
	 * Any dimension other than Celsius is treated as Fahrenheit.
	 */
	public float fromLocalizedTemperature(float localizedValue, int dimension) {
		if (dimension!=TEMPERATURE_DIMENSION_C) {
			return  (localizedValue-32.0f)*5.0f/9.0f;
		}
		else {
			return localizedValue;
		}
	}

	/**
	 * Inches and any unknown dimension return the value unchanged.
	 */
	public float fromLocalizedTwistValue(float localizedValue, int dimension) {
		switch (dimension) {
			case TWIST_DIMENSION_MM:
				return localizedValue*0.0393701f;
			case TWIST_DIMENSION_CM:
				return localizedValue*0.393701f;
			default:
				return localizedValue;
		}
	}

	/**
	 * Unknown dimensions are treated as mph.
	 */
	public float fromLocalizedWindSpeed(float localizedValue, int dimension) {
		switch (dimension) {
		case WIND_SPEED_DIMENSION_M_S:
			return localizedValue;
		case WIND_SPEED_DIMENSION_F_S:
			return localizedValue*0.3048f;
		case WIND_SPEED_DIMENSION_KM_H:
			return localizedValue/3.6f;
		default:
			return localizedValue/2.237f;
		}
	}

	/**
	 * Only millimeters convert; other dimensions return inches.
	 */
	public float toLocalizedBulletSize(float inch, int dimension) {
		switch (dimension) {
			case BULLET_SIZE_DIMENSION_MM:
				return inch*25.4f;
			default:
				return inch;
		}
	}

	/**
	 * Only grams convert; other dimensions return grains.
	 */
	public float toLocalizedBulletWeight(float grain, int dimension) {
		switch (dimension) {
			case BULLET_WEIGHT_DIMENSION_G:
				return grain*0.064798f;
			default:
				return grain;
		}
	}

	/**
	 * Mirrors fromLocalizedClickValue(float, int), with 3.6 for the default branch.
	 */
	public float toLocalizedClickValue(float mil, int dimension) {
		switch (dimension) {
		case CLICK_DIMENSION_MIL:
			return mil;
		case CLICK_DIMENSION_MOA:
			return mil*3.4377f;
		case CLICK_DIMENSION_MM_M:
			return (mil)*100f;
		default:
			return mil*3.6f;
		}
	}

	/**
	 * Non-meter dimensions give yards: 100 m gives about 109.36.
	 */
	public float toLocalizedDistance(float meters, int dimension) {
		if (dimension!=DISTANCE_DIMENSION_M) {
			return meters / 0.9144f;
		}
		else {
			return meters;
		}
	}

	/**
	 * mm and any unknown dimension pass through unchanged.
	 */
	public float toLocalizedHeightAboveSight(float mm, int dimension) {
		switch (dimension) {
		case HEIGHT_DIMENSION_CM:
			return mm/10.0f;
		case HEIGHT_DIMENSION_IN:
			return mm/25.4f;
		default:
			return mm;
		}
	}

	/**
	 * hPa and mbar share the factor; the default returns mm Hg.
	 */
	public float toLocalizedPressure(float mmhg, int dimension) {
		switch (dimension) {
		case PRESSURE_DIMENSION_HPA:
			return mmhg/0.7500638f;
		case PRESSURE_DIMENSION_MBAR:
			return mmhg/0.7500638f;
		default:
			return mmhg;
		}
	}

	/**
	 * Unknown dimensions use the mph factor 2.237.
	 */
	public float toLocalizedSpeed(float ms, int dimension) {
		switch (dimension) {
		case SPEED_DIMENSION_M_S:
			return ms;
		case SPEED_DIMENSION_F_S:
			return ms/0.3048f;
		case SPEED_DIMENSION_KM_H:
			return ms*3.6f;
		default:
			return ms*2.237f;
		}
	}

	/**
	 * Non-Celsius dimensions give Fahrenheit: 0 gives 32.
	 */
	public float toLocalizedTemperature(float celsius, int dimension) {
		if (dimension!=TEMPERATURE_DIMENSION_C) {
			return  (celsius)*1.8f+32.0f;
		}
		else {
			return celsius;
		}
	}

	/**
	 * Inches and any unknown dimension pass through unchanged.
	 */
	public float toLocalizedTwistValue(float inch, int dimension) {
		switch (dimension) {
			case TWIST_DIMENSION_MM:
				return inch/0.0393701f;
			case TWIST_DIMENSION_CM:
				return inch/0.393701f;
			default:
				return inch;
		}
	}

	/**
	 * Unknown dimensions use the mph factor 2.237.
	 */
	public float toLocalizedWindSpeed(float ms, int dimension) {
		switch (dimension) {
		case WIND_SPEED_DIMENSION_M_S:
			return ms;
		case WIND_SPEED_DIMENSION_F_S:
			return ms/0.3048f;
		case WIND_SPEED_DIMENSION_KM_H:
			return ms*3.6f;
		default:
			return ms*2.237f;
		}
	}

	/**
	 * Created in the constructor and shared through public fields; DecimalFormat is not
	 * synchronized, so using one instance from several threads at once needs outside coordination.
	 */
	public NumberFormat formatter;
	NumberFormat effWindSpeedformatter;
	NumberFormat formatterInt;
	public NumberFormat ballisticFormatter;
	public NumberFormat twistFormatter;

}
