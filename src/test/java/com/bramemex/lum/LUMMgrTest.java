/*
 * Tests the refusal paths of LUMMgr against licence files written into a temporary directory.
 * writeLic writes one file of key=value lines, ending with one line that has no '='. key builds a
 * LUM from fixed fields plus a chosen checksum, product password and trial flag. Each test builds
 * a manager over the directory and offers a key with add, expecting toString to list nothing.
 * Other checks cover scan and the checksum file that writeChecksum writes.
 */
package com.bramemex.lum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Every test here shows the check refusing; none makes a key that passes it.
class LUMMgrTest {

	static void writeLic(Path dir, String file, String checkSum, String start, String end) throws Exception {
		Files.writeString(dir.resolve(file), "CheckSum=" + checkSum + "\nVendorName=Vendor\nVendorPassword=vpw\n"
			+ "VendorID=V1\nProductName=Product\nProductVersion=1.0\nProductPassword=ppw\nProductID=P1\n"
			+ "LicenseStartDate=" + start + "\nLicenseEndDate=" + end + "\nignored line\n");
	}

	static LUM key(String checkSum, String productPassword, boolean tryAndBuy) {
		// Every field except the checksum, product password and trial flag matches what writeLic
		// writes.
		return new LUM(checkSum, "Vendor", "vpw", "V1", "Product", "1.0", productPassword, "P1", "REAL1", tryAndBuy, LUM.MP);
	}

	@Test
	void keyWithAFieldThatDoesNotMatchIsRefused(@TempDir Path dir) throws Exception {
		writeLic(dir, "a.lic", "CHK1", "01/01/2000", "01/01/2100");
		LUMMgr mgr = new LUMMgr(dir.toString());
		// add returns true, yet the product password differs from the file's, so nothing is
		// listed.
		assertTrue(mgr.add(key("CHK1", "wrong", false)));
		assertEquals("", mgr.toString());
	}

	@Test
	void matchingKeyOnExpiredLicenceIsRefused(@TempDir Path dir) throws Exception {
		// The .ecf extension is scanned as well, and this licence's end date is already past.
		writeLic(dir, "a.ecf", "CHK1", "01/01/2000", "01/01/2001");
		LUMMgr mgr = new LUMMgr(dir.toString());
		LUM key = key("CHK1", "ppw", false);
		mgr.add(key);
		assertEquals("", mgr.toString());
		// A LUM carrying the file's own dates, validated against the matching key, passes none of
		// the three platform checks.
		LUM expired = new LUM("CHK1", "Vendor", "vpw", "V1", "Product", "1.0", "ppw", "P1", "01/01/2000", "01/01/2001");
		expired.setValid(key);
		assertFalse(expired.isValidMP() || expired.isValidZOS() || expired.isValidISERIES());
	}

	@Test
	void trialWithNoDaysLeftIsRefused(@TempDir Path dir) throws Exception {
		writeLic(dir, "a.lic", "CHK1", "01/01/2000", "01/01/2100");
		// A checksum entry for CHK1 that leaves the trial key no days, so add lists nothing.
		Files.writeString(dir.resolve("checksum"), "CHK1=01012001\n");
		LUMMgr mgr = new LUMMgr(dir.toString());
		mgr.add(key("CHK1", "ppw", true));
		assertEquals("", mgr.toString());
	}

	@Test
	void emptyDirectoryHasNoLicences(@TempDir Path dir) throws Exception {
		// The only file is readme.txt, so scan reports false and add has nothing to match.
		Files.writeString(dir.resolve("readme.txt"), "CheckSum=CHK1\n");
		LUMMgr mgr = new LUMMgr(dir.toString());
		assertFalse(mgr.scan());
		assertFalse(mgr.add(key("CHK1", "ppw", false)));
	}

	@Test
	void writtenChecksumIsObscuredAndScansAgain(@TempDir Path dir) throws Exception {
		writeLic(dir, "a.lic", "CHK1", "01/01/2000", "01/01/2001");
		writeLic(dir, "b.lic", "CHK2", "01/01/2000", "01/01/2001");
		// One line per licence file; the loop checks that each has a name before '=' and does not
		// begin with the plain checksum.
		new LUMMgr(dir.toString()).writeChecksum();
		List<String> lines = Files.readAllLines(dir.resolve("checksum"));
		assertEquals(2, lines.size());
		for (String line : lines) {
			assertTrue(line.indexOf('=') > 0);
			assertFalse(line.startsWith("CHK"));
		}
		LUMMgr again = new LUMMgr(dir.toString());
		// A new manager still scans the obscured checksum file successfully.
		assertTrue(again.scan());
		again.add(key("CHK1", "ppw", true));
		assertEquals("", again.toString());
	}
}
