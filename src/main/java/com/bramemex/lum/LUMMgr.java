/*
 * Builds an index of licenses from a directory and checks incoming licenses against it. scan reads
 * each .lic or .ecf file as name=value lines into a date-range LUM, then reads the directory's
 * checksum file to set trial days on the entry whose checksum matches. add copies platform and
 * trial data into indexed entries with the same checksum when seven identity fields also match,
 * after which toString and the isValid checks reflect it. writeChecksum rewrites the checksum file
 * from the index.
 */
package com.bramemex.lum;

import com.bramemex.util.Enigma;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class LUMMgr {
	private String lumDir = null;
	private Vector lumIndex = null;
	private Vector lumKey = null;

	/**
	 * Leaves lumDir null, so setLumDir must be called before scan, which builds a File from it.
	 */
	public LUMMgr() {
		this.lumIndex = new Vector();
		this.lumKey = new Vector();
	}
	public LUMMgr(String lumDir) {
		this.lumDir = lumDir;
		this.lumIndex = new Vector();
		this.lumKey = new Vector();
		// Index LUM files
		scan();
	}

	public String getLumDir() {
		return this.lumDir;
	}
	public void setLumDir(String lumDir) {
		this.lumDir = lumDir;
	}
	/**
	 *	Get all the files in the LUM directory with a .lic or .ecf extension and
	 * 	build the lumIndex vector from them
	 */
	public final boolean scan() {

		// look into the directory for .lic and .ecf files
		File dir = new File(lumDir);
		String[] lumFiles = dir.list();

		// dir.list returns null when the path is not a readable directory, which gives an empty
		// index and a false result.
		this.lumIndex = new Vector(lumFiles != null ? lumFiles.length : 0);
		Properties lumEntry = new Properties();
		BufferedReader br = null;

		for (int j=0; (lumFiles !=null && j<lumFiles.length); j++) {
			int i = 0;
			int days = -1;
			if (!lumFiles[j].endsWith(".lic") && !lumFiles[j].endsWith(".ecf")) continue; // ignore everything but LUM files
			// An IOException while reading a file skips that file without adding a LUM.
			try {
					br = new BufferedReader(
						new FileReader(
							new File(lumDir + File.separator + lumFiles[j])
							)
						);

					String line = null;

					// buffer to hold tokens
					String[] lineParts = {"", ""};

					// Each line is split on '=' and only lines with exactly two tokens are kept,
					// trimmed; for example, "ProductName = Tool" stores ProductName as Tool, and
					// lines without '=' are ignored.
					while( (line = br.readLine()) != null ) {
						StringTokenizer st = new StringTokenizer(line, "=");
						int cnt = 0;
						while( st.hasMoreElements() ) { // move over the line
							lineParts[cnt++] = st.nextToken();
						}
						if (cnt == 2) {
							lumEntry.put(lineParts[0].trim(), lineParts[1].trim());
						}
					} // end while not eof
					br.close();
					// Dates come from the file in MM/dd/yyyy form; this constructor leaves the
					// platform unset until add supplies it.
					LUM lum = new LUM(
						(String)lumEntry.get("CheckSum"),
						(String)lumEntry.get("VendorName"),
						(String)lumEntry.get("VendorPassword"),
						(String)lumEntry.get("VendorID"),
						(String)lumEntry.get("ProductName"),
						(String)lumEntry.get("ProductVersion"),
						(String)lumEntry.get("ProductPassword"),
						(String)lumEntry.get("ProductID"),
						(String)lumEntry.get("LicenseStartDate"),
						(String)lumEntry.get("LicenseEndDate")
					);

				lumIndex.addElement(lum);
			}	catch (IOException e) {

			}
		} // end foreach lumfiles

		//Read checksum file - contains trial information
		try {
			// Each line holds checksum=MMddyyyy; a missing checksum file raises an IOException and
			// leaves every day count at zero.
			br = new BufferedReader(
				new FileReader(
					new File(
						lumDir + File.separator + "checksum"
						)
					)
				);
			String line = null;
			while( (line = br.readLine()) != null ) {
				String checkSum = line.substring(0,line.indexOf("="));
				String endDate = line.substring(line.indexOf("=")+1, line.length());

				for (int i=0;i < lumIndex.size(); i++) {
					LUM indexed = (LUM)lumIndex.elementAt(i);
					if (indexed.getProductCheckSum().equals(checkSum)) {
							// end is created before now, so if the date does not parse, the loop
							// below runs zero times and the count is 0.
							Calendar end = Calendar.getInstance();
							Calendar now = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");
							int days=0;
							try {
								end.setTime(sdf.parse(endDate));
							} catch (ParseException pe1) {} // ignore
							// Counts one-day steps from the current time until it reaches end,
							// which parses to midnight; for example, at noon with an end date
							// three days later the steps land on days 1, 2 and 3 at noon, giving
							// 3.
							while (now.before(end)) {
								now.add(Calendar.DATE, 1);
								days++;
							}
							indexed.setTryAndBuyDaysLeft(days);
							// Only the first indexed entry with this checksum gets the count.
							break;
					 }

				}

			}
			br.close();
		} catch (IOException e) {}


		if (lumIndex.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 *	Compare a LUM file against the lums in the index onto a 'valid' array
	 */
	public final boolean add(LUM newLum) {
		// Every incoming LUM is recorded here whether or not it matches an indexed entry.
		this.lumKey.addElement(newLum);

		boolean valid = true;

		for (int i=0;i < lumIndex.size(); i++) {
			LUM indexed = (LUM)lumIndex.elementAt(i);


			if (indexed.getProductCheckSum().equals(newLum.getProductCheckSum())) {
				if (!indexed.getVendorID().equals(newLum.getVendorID())) {
					valid = false;
				}
				if (!indexed.getVendorName().equals(newLum.getVendorName())) {
					valid = false;
				}
				if (!indexed.getVendorPassword().equals(newLum.getVendorPassword())) {
					valid = false;
				}
				if (!indexed.getProductID().equals(newLum.getProductID())) {
					valid = false;
				}
				if (!indexed.getProductName().equals(newLum.getProductName())) {
					valid = false;
				}
				if (!indexed.getProductPassword().equals(newLum.getProductPassword())) {
					valid = false;
				}
				if (!indexed.getProductVersion().equals(newLum.getProductVersion())) {
					valid = false;
				}

				if (valid) {
					indexed.setValid(newLum);
				}
			}
		}




		// The result only says whether the index is non-empty, not whether newLum matched
		// anything.
		if (this.lumIndex.size() != 0) {
			return true;
		}
		return false;
	}

	public void writeChecksum() throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(lumDir + File.separator + "checksum")));
		for (int i=0;i<lumIndex.size(); i++) {
			LUM indexed = (LUM)lumIndex.elementAt(i);
			// Writes one line per indexed entry, replacing the whole file, each built as
			// checksum=end date and passed through Enigma.encrypt.
			writer.write( Enigma.encrypt(indexed.getProductCheckSum() + "=" + indexed.getTryAndBuyEndDate()) + "\n" );
		}
		writer.close();

	}

	public String toString() {
		String retval = new String();
		for (int i=0;i<lumIndex.size(); i++) {
			LUM indexed = (LUM)lumIndex.elementAt(i);
			// Lists only entries valid on at least one platform, one per line; the result is empty
			// when none are.
			if (indexed.isValidISERIES() || indexed.isValidMP() || indexed.isValidZOS()) {
				retval += indexed.toString() + "\n";
			}
		}
		return retval;

	}


}
