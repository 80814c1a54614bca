package com.garrerel.util;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * Properties loader from the config directory given by the catalina.base property or the conf_dir environment variable
 * 
 *
 */
public final class PropertiesLoader {

	private static volatile PropertiesLoader instance = null;
	private String applicationName;
	private Properties applicationDB;

	private PropertiesLoader() {

	}

	/**
	 * Loads the properties of the given application once; later calls must use the same application name.
	 * 
	 * @param applicationName
	 * @return the loaded instance
	 */
	public static PropertiesLoader loadInstance(String applicationName) {

		// Double-checked creation. The first caller's name fixes the application for the whole
		// JVM.
		if (null == instance) {
			synchronized (LOCK_STRING) {
				if (null == instance) {
					// Built aside and published only once loaded, so no other thread sees it
					// half-loaded.
					PropertiesLoader loader = new PropertiesLoader();
					loader.applicationDB = new Properties();
					loader.applicationName = applicationName;
					try {
						// Example: conf dir /srv/conf, application birdseyetech and no
						// BIRDSEYE_ENV give /srv/conf/birdseyetech_dev.conf.
						String env = System.getenv("BIRDSEYE_ENV");
						if (null == env) env = "dev";
						String confDir = getConfDir();
						if(null == confDir) throw new RuntimeException( "Unable to find the config directory neither catalina.base as property nor conf_dir is set in the system enviornment ");
						String filePath = confDir + File.separator + applicationName + "_" + env + ".conf";
						File f = new File(filePath);

						System.out.println("Loading properties file " + filePath);
						if (!f.exists()) throw new RuntimeException("Failed to load properties file " + filePath);

						try (FileReader reader = new FileReader(f)) {
							loader.applicationDB.load(reader);
						}
						// A missing logging file only prints a message, while a missing properties
						// file aborts the load.
						loadLogger(confDir, applicationName);
						instance = loader;
					} catch (Exception e) {
						// The instance stays unset, so a later call retries the load instead of
						// returning a half-loaded instance.
						throw new RuntimeException("Failed to load properties file ", e);
					}
				}
			}
		}

		// A different application name is refused rather than served the first application's
		// settings.
		if (instance.applicationName.equals(applicationName)) return instance;
		throw new RuntimeException("Instance already loaded with application " + instance.applicationName + " cannot load " + applicationName);

	}

	/**
	 * This prefers <app>_log4j.properties and falls back to <app>_log4j2.xml. With neither file,
	 * logging stays unconfigured.
	 */
	private static void loadLogger(String confDir, String applicationName) {

		String filePath = confDir + File.separator + applicationName + "_log4j.properties";
		File file = new File(filePath);
		if (!file.exists()) {
			filePath = confDir + File.separator + applicationName + "_log4j2.xml";
			file = new File(filePath);
			if (!file.exists()) {
				System.out.println("Failed to load logging properties file");
				return;
			}
		}

		System.out.println(" Loading logger file " + file.getAbsolutePath());

		PropertyConfigurator.configure(file.getAbsolutePath());
		System.out.println(" Default Logging level is set to " + Logger.getRootLogger().getLevel());
	}

	private static String getConfDir() {
		// catalina.base takes precedence and gets "conf" appended, while conf_dir is used as
		// given.
		String baseDir = System.getProperty("catalina.base");
		if (null == baseDir) return System.getenv("conf_dir");
		return baseDir + File.separator + "conf";
	}

	/**
	 * Retrieves the properties Loader.
	 * We can create only one instance of this per JVM
	 * 
	 * @param applicationName of the properties
	 * @return the loaded instance
	 */
	public static PropertiesLoader getInstance(String applicationName) {
		if (null == loadInstance(applicationName)) throw new RuntimeException("Instance is not loaded  cannot continue ");
		return instance;
	}

	/**
	 * Fetches the property from the property file
	 * 
	 * @param propertyName
	 * @return
	 */
	public static String getPropertyValue(String propertyName) {
		// Requires a prior loadInstance or getInstance call. Returns null for an unknown key.
		return instance.applicationDB.getProperty(propertyName);
	}

	/**
	 * Fetches the property from the property file
	 * 
	 * @param propertyName
	 * @return
	 */
	public static Boolean getPropertyValueBool(String propertyName) {
		// Only the exact, case-sensitive value "true" counts, so a missing key or "TRUE" gives
		// false.
		return ((instance.applicationDB.getProperty(propertyName) != null) && instance.applicationDB.getProperty(propertyName).equals("true"));
	}

	/**
	 * Fetches the property from the property file
	 * 
	 * @param propertyName
	 * @return
	 */
	public static Integer getPropertyValueInteger(String propertyName) {
		String value = instance.applicationDB.getProperty(propertyName);
		// A missing or blank value gives null and surrounding spaces are trimmed. Any other
		// non-numeric value throws NumberFormatException.
		if (value == null || value.trim().isEmpty()) return null;
		return Integer.valueOf(value.trim());
	}

	/**
	 * Fetches the property from the property file
	 * 
	 * @param propertyName
	 * @return
	 */
	public static Long getPropertyValueLong(String propertyName) {
		String value = instance.applicationDB.getProperty(propertyName);
		if (value == null || value.trim().isEmpty()) return null;
		// Same rules as the Integer getter, but with long range.
		return Long.valueOf(value.trim());
	}

	/**
	 * Fetches the property from the property file
	 * 
	 * @param propertyName
	 * @return
	 */
	public static Double getPropertyValueDouble(String propertyName) {
		return Double.valueOf(instance.applicationDB.getProperty(propertyName));
	}

	/**
	 * As a compile-time constant it is set before any method runs, even though it is declared
	 * last.
	 */
	private static final String LOCK_STRING = "INITIALIZER";

}
