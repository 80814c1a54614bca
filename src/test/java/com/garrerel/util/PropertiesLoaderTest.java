/*
 * Checks PropertiesLoader's loading rules and typed getters. The loader's state is static and
 * lives for the whole JVM, so tests run in a fixed order: the first loads the conf and the second
 * reads from it.
 */
package com.garrerel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The JVM is this class's own (Surefire), with conf_dir=conf; catalina.base is set here.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PropertiesLoaderTest {

	@Test
	@Order(1)
	void loadPrefersCatalinaBaseRetriesAndKeepsOneApplication() {
		// With catalina.base=target the loader looks for target/conf/birdseyetech_dev.conf. The
		// failure names that path, so catalina.base takes precedence over conf_dir.
		System.setProperty("catalina.base", "target");
		RuntimeException missing = assertThrows(RuntimeException.class, () -> PropertiesLoader.getInstance("birdseyetech"));
		assertEquals("Failed to load properties file target/conf/birdseyetech_dev.conf", missing.getCause().getMessage());

		// A failed load does not stop a later call from loading from another base.
		System.setProperty("catalina.base", "src/test/catalina-base");
		PropertiesLoader.getInstance("birdseyetech");
		assertEquals("true", PropertiesLoader.getPropertyValue("flag.exact"));
		// A null sinfini URL shows this conf, not the shipped one, was read.
		assertNull(PropertiesLoader.getPropertyValue("sms.sinfini.url"));

		// Once loaded, asking for a different application throws.
		assertThrows(RuntimeException.class, () -> PropertiesLoader.getInstance("other"));
	}

	@Test
	@Order(2)
	void typedReads() {
		assertTrue(PropertiesLoader.getPropertyValueBool("flag.exact"));
		assertFalse(PropertiesLoader.getPropertyValueBool("flag.upper"));
		// A missing key gives false, not null or an exception.
		assertFalse(PropertiesLoader.getPropertyValueBool("flag.missing"));

		assertEquals(42, PropertiesLoader.getPropertyValueInteger("number.padded"));
		assertEquals(42L, PropertiesLoader.getPropertyValueLong("number.padded"));
		// Blank or missing numbers give null; non-numeric text throws.
		assertNull(PropertiesLoader.getPropertyValueInteger("number.blank"));
		assertNull(PropertiesLoader.getPropertyValueLong("number.missing"));
		assertThrows(NumberFormatException.class, () -> PropertiesLoader.getPropertyValueInteger("number.word"));
		assertThrows(NumberFormatException.class, () -> PropertiesLoader.getPropertyValueLong("number.word"));
	}
}
