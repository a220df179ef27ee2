/*
 * Robolectric tests of the DataSource queries behind My public files. makePublic stores files as
 * MakePublicTask does; the tests then read the day's rows, whose keys are the day and then the day
 * with a row number in brackets, and check the per-day total written into the fragments' static
 * imageCountMap.
 */
package com.np.sharable.db;

import static org.junit.Assert.assertEquals;

import com.np.sharable.PhoneMedia;
import com.np.sharable.SharedItem;
import com.np.sharable.fragment.PublicFileListViewDetailFragment;
import com.np.sharable.fragment.PublicFilesGridViewDetailFragment;
import com.np.sharable.util.ObelixUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Job 5 of ../shared/jobs.md: the MY_LOF queries behind My public files group a day's public files
 * into rows (four photos or videos a row, one song or contact a row) under one count for the day.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourcePublicFilesTest {

	private DataSource data;
	/**
	 * Today's date as ObelixUtil formats it; every file is made public today, so it is the first
	 * row key.
	 */
	private String day;

	@Before
	public void setUp() throws Exception {
		PhoneMedia.install();
		data = DataSource.getInstance(RuntimeEnvironment.getApplication());
		day = ObelixUtil.convertMiliSecondToDate(System.currentTimeMillis());
	}

	@Test
	public void fivePhotosOfADayFillARowOfFourAndOneMore() throws Exception {
		for (int i = 0; i < 5; i++) {
			makePublic("DCIM/p" + i + ".jpg", 3);
		}
		// The query writes each day's total into this static map, so it is replaced first to hold
		// only this test's count.
		PublicFilesGridViewDetailFragment.imageCountMap = new LinkedHashMap<String, Integer>();
		// Kind 3 at four a row: p0 to p3 fill the day row, p4 starts the row keyed day(0).
		LinkedHashMap<String, ArrayList<SharedItem>> rows = data.getAllShareItemDate(3, 4);
		assertEquals(Arrays.asList(day, day + "(0)"), new ArrayList<String>(rows.keySet()));
		assertEquals(4, rows.get(day).size());
		assertEquals("p4.jpg", rows.get(day + "(0)").get(0).getFileName());
		// The day key holds the total of 5, not the 4 in its own row.
		assertEquals(Integer.valueOf(5), PublicFilesGridViewDetailFragment.imageCountMap.get(day));
	}

	@Test
	public void songsComeOneARowAndOtherKindsStayOut() throws Exception {
		for (int i = 0; i < 3; i++) {
			makePublic("Music/s" + i + ".mp3", 2);
		}
		makePublic("Sharable/SharableContacts/Ann.vcf", 1);
		PublicFileListViewDetailFragment.imageCountMap = new LinkedHashMap<String, Integer>();
		// Kind 2 at one a row gives three rows; the contact, stored as kind 1, is left out.
		LinkedHashMap<String, ArrayList<SharedItem>> rows = data.getAllMusicAndContactsPublicFiles(2, 1);
		assertEquals(Arrays.asList(day, day + "(0)", day + "(1)"), new ArrayList<String>(rows.keySet()));
		// The third song lands in the second overflow row, day(1).
		assertEquals("s2.mp3", rows.get(day + "(1)").get(0).getFileName());
		assertEquals(Integer.valueOf(3), PublicFileListViewDetailFragment.imageCountMap.get(day));
	}

	/** Makes a file on the phone public as MakePublicTask does. */
	public static void makePublic(String path, int fileTypeId) throws Exception {
		File file = PhoneMedia.file(path);
		// The last argument is the kind the row is stored under, which the queries filter on.
		DataSource.getInstance(RuntimeEnvironment.getApplication()).makeFilePublic(new SharedItem(0, file.getName(), file.getParent(), file.getPath(), 1, true, 1, file.lastModified(), file.length(), "", fileTypeId));
	}
}
