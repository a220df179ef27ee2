/*
 * Maps file extensions to MIME types using a properties asset, then turns those types into icons,
 * thumbnails and display labels for shared items. getInstance stores the Android context in a
 * static field, builds the single instance (whose constructor decodes every icon bitmap once), and
 * loads the extension table; every other method depends on that having happened first. Each
 * extension lookup strips the leading dot, fetches the MIME type, then branches on the type's
 * prefix and on keywords in the application subtype. Image and video thumbnails come from
 * MediaStore by matching the file's display name, falling back to decoding the file itself.
 */
package com.np.sharable.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.np.sharable.ImageConstants;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Mime implements LoggerConstants {

	/**
	 * Set by getInstance on every call and read by the constructor, getMimeProperties and the
	 * static thumbnail helpers, so none of them can run before getInstance has been called with a
	 * context.
	 */
	private static Context context;

	/**
	 * These icon bitmaps are decoded once in the constructor and shared by all lookup methods;
	 * they stay null until the singleton is built.
	 */
	private static Bitmap iconPicture;

	private static Bitmap iconPictureFile;

	private static Bitmap iconDefaultPictureFile;

	private static Bitmap iconMusic;

	private static Bitmap iconVideo;

	private static Bitmap iconVideoFile;

	private static Bitmap iconContactFile;

	private static Bitmap iconDefaultContactFile;

	private static Bitmap iconMusicFile;

	private static Bitmap iconDefaultMusicFile;

	private static Bitmap iconDefaultVideoFile;

	private static Bitmap iconOthers;

	private static Bitmap iconFolder;

	private static Bitmap iconDefault;

	private static Bitmap iconPDF;

	private static Bitmap iconPPT;

	private static Bitmap iconWord;

	private static Bitmap iconExcel;

	private static Bitmap icontext;

	private static Logger logger = null;

	/**
	 * Holds the extension-to-MIME table, queried with a lowercase extension that has no dot. It is
	 * null until getInstance loads it, and it stays null if the asset could not be opened.
	 */
	private static Properties mimeMap;

	static {
		// If Logger.getInstance throws IOException, the exception is ignored and logger stays
		// null; that null is what getMimeProperties later passes to printLog.
		try {

			logger = Logger.getInstance(true);

		} catch (IOException ex) {}
	}

	/**
	 * Reads the static context, so it only works after getInstance has stored one. Decoding every
	 * drawable here means each icon is loaded once per singleton rather than on every lookup.
	 */
	public Mime() {

		iconPicture = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconPictureFile = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.photos);

		iconDefaultPictureFile = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.image_default);

		iconMusic = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.music_file);

		iconMusicFile = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.music);

		iconDefaultMusicFile = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.music_default);

		iconVideo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.videos);

		iconVideoFile = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.videos);

		iconDefaultVideoFile = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.movie_default);

		iconContactFile = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.contact);

		iconDefaultContactFile = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.contact_default);

		iconOthers = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconPDF = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconPPT = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconWord = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconExcel = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconDefault = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		iconFolder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		icontext = BitmapFactory.decodeResource(context.getResources(),R.drawable.my_files);
		
	}

	public static Mime mime;

	/**
	 * Returns the single instance of the Mime class to facilitate
	 * singleton design pattern.
	 */
	public static Mime getInstance(Context mContext) {

		// The context is replaced on every call, so the static thumbnail helpers use the latest
		// caller's context. The icons keep the resources they were decoded from at first
		// construction.
		context = mContext;

		if (mime == null) {
			mime = new Mime();
		}

		// The table is loaded separately from the instance, so a load that returned null is
		// attempted again on the next getInstance.
		if (mimeMap == null) {
			mimeMap = getMimeProperties();
		}

		return mime;
	}

	public String getMime(String file) {
		// Callers pass the extension without its dot, e.g. ".JPG" becomes "JPG", which is
		// lowercased to "jpg" here. The result is null when the table has no entry, and a null
		// mimeMap makes this throw.
		return (String) mimeMap.getProperty(file.toLowerCase());
	}

	/**
	 * returns Icon from Mime Type
	 * 
	 * @param SharedItem
	 */

	public Bitmap getFileIcon(SharedItem item) {

		Bitmap icon;
		if (item.isFile()) {

			// An empty extension goes straight to the default icon; otherwise substring(1) drops
			// the leading dot before the lookup.
			if (!"".equals(item.getFileExt())) {
				String mime = getMime(item.getFileExt().substring(1));
				item.getFileExt().equals(".txt");
				if (mime != null) {
					if (mime.startsWith("image")) {
						if (item.getAssetURL() != null
								&& item.getAssetURL().length() > 0) {
							// Tries a real micro thumbnail from MediaStore or the file. The
							// generic picture icon is used only when that yields null, while items
							// without a path get iconPictureFile.
							icon = this.getImageThumbnail(item,ImageConstants.MICRO_KIND);
							if (icon == null) {
								icon = iconPicture;
							}
						} else {

							icon = iconPictureFile;
						}
					} else if (mime.startsWith("audio")) {
						icon = iconMusicFile;
					} else if (mime.startsWith("video")) {
						if (item.getAssetURL() != null
								&& item.getAssetURL().length() > 0) {
							icon = this.getVideoThumbnail(item,ImageConstants.MICRO_KIND);
							if (icon == null) {
								icon = iconVideoFile;
							}
						} else {
							icon = iconVideoFile;
						}
					} else if (mime.startsWith("application")) {
						// subExt is the part after the slash, e.g. "application/vnd.ms-excel"
						// gives "vnd.ms-excel", which matches the "excel" keyword test below. The
						// tests run in order, so the first keyword found decides the icon.
						String subExt = mime.substring(mime.indexOf('/') + 1);

						if (subExt.equals("pdf")) {
							icon = iconPDF;
						} else if (subExt.indexOf("powerpoint") != -1
								|| subExt.indexOf("presentation") != -1) {
							icon = iconPPT;
						} else if (subExt.indexOf("msword") != -1
								|| subExt.indexOf("wordprocessing") != -1) {
							icon = iconWord;
						} else if (subExt.indexOf("excel") != -1
								|| subExt.indexOf("spreadsheet") != -1) {
							icon = iconExcel;
						}

						else if (mime
								.contains("vnd.android.package-archive")) {
							if (item.getAssetURL() != null
									&& item.getAssetURL().length() > 0) {
								String filePath = item.getAssetURL();
								PackageInfo packageInfo = context
										.getPackageManager()
										.getPackageArchiveInfo(
												filePath,
												PackageManager.GET_ACTIVITIES);
								if (packageInfo != null) {
									ApplicationInfo appInfo = packageInfo.applicationInfo;
									// Pointing both source paths at the archive lets loadIcon
									// resolve the icon resource from the APK file itself.
									if (Build.VERSION.SDK_INT >= 8) {
										appInfo.sourceDir = filePath;
										appInfo.publicSourceDir = filePath;

									}
									Drawable icn = appInfo
											.loadIcon(context
													.getPackageManager());
									Bitmap checkBitmap = drawableToBitmap(icn);
									// The icon is resized to exactly the grid cell size without
									// filtering, so its aspect ratio is not preserved.
									icon = Bitmap.createScaledBitmap(
											checkBitmap, ImageConstants.GRID_CELL_WIDTH,
											ImageConstants.GRID_CELL_HEIGHT, false);

								} else {
									icon = iconDefault;
								}
							} else {
								icon = iconDefault;

							}
						} else {
							icon = iconDefault;
						}

					} else if (mime.startsWith("text")) {

						icon = icontext;
					
					} else {
						icon = iconDefault;

					}
				} else {
					icon = iconDefault;
				}

			} else {
				icon = iconDefault;
			}

		} else {

			// A folder gets a category icon only when it is a root (baseFileId 0) with one of
			// these exact names. A nested folder named "Audio", for example, falls through to
			// iconFolder.
			if (item.getFileName().equals("Public")
					&& item.getBaseFileId() == 0) {
				icon = iconDefault;

			} else if (item.getFileName().equals("Audio")
					&& item.getBaseFileId() == 0) {
				icon = iconMusic;

			} else if (item.getFileName().equals("Images")
					&& item.getBaseFileId() == 0) {
				icon = iconPicture;

			} else if (item.getFileName().equals("Video")
					&& item.getBaseFileId() == 0) {
				icon = iconVideo;

			} else if (item.getFileName().equals("Device Memory")
					&& item.getBaseFileId() == 0) {
				icon = iconOthers;

			} else {
				icon = iconFolder;

			}
		}
		return icon;
	}

	private static Bitmap drawableToBitmap(Drawable d) {
		// A BitmapDrawable hands back its own backing bitmap. Any other drawable is rendered onto
		// a new ARGB_8888 canvas.
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so the grid cell dimensions are used
		// instead to keep createBitmap from getting a nonpositive size.
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : ImageConstants.GRID_CELL_WIDTH;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : ImageConstants.GRID_CELL_HEIGHT;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	/**
	 * calculates InSample size for image and video thumnail
	 * 
	 * @param BitmapFactory
	 *            .Options, Width and Height for image or video
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// outWidth and outHeight must already have been filled by a bounds-only decode. Example: a
		// 1600x1200 image with a 100x100 request gives heightRatio 12 and widthRatio 16, so 12 is
		// returned.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Using the smaller ratio keeps both decoded dimensions at or above the request in
			// most cases, e.g. 1600x1200 divided by 12 is about 133x100. An image that already
			// fits yields 1, meaning no subsampling.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * retrives Properties from asset folder
	 */
	private static Properties getMimeProperties() {

		Resources res = context.getResources();
		AssetManager assetManager = res.getAssets();

		Properties mimes = null;
		try {
			// Reads mime.properties from the app's assets folder. The stream is loaded with
			// Properties.load, so the file uses standard key=value lines.
			InputStream isCustomType = assetManager
					.open("mime.properties");
			// The Properties object is created before load, so a failure during load returns a
			// partly filled or empty table rather than null. Only a failure to open the asset
			// returns null.
			mimes = new Properties();
			mimes.load(isCustomType);
		} catch (IOException e) {
			ObelixUtil.printLog(logger, "IOE Exception mime::" + e.getMessage());

		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Exception mime::" + e.getMessage());
		}

		return mimes;
	}

	public Bitmap getFileIcon(String fileExt) {
		Bitmap icon;
		// matches("") is true only for the empty string, so both null and "" fall to the default
		// icon. Unlike the SharedItem overload, this one uses static icons only and builds no
		// thumbnails.
		if (fileExt != null && !fileExt.matches("")) {
			String mime = getMime(fileExt.substring(1));
			if (mime != null) {
				if (mime.startsWith("image")) {
					icon = iconPictureFile;
				} else if (mime.startsWith("audio")) {
					icon = iconMusicFile;
				} else if (mime.startsWith("video")) {
					icon = iconVideoFile;
				} else if (mime.startsWith("text/x-vcard")) {
					icon = iconContactFile;
				} else if (mime.startsWith("application")) {
					String subExt = mime.substring(mime.indexOf('/') + 1);

					if (subExt.equals("pdf")) {
						icon = iconPDF;
					} else if (subExt.indexOf("powerpoint") != -1
							|| subExt.indexOf("presentation") != -1) {
						icon = iconPPT;
					} else if (subExt.indexOf("msword") != -1
							|| subExt.indexOf("wordprocessing") != -1) {
						icon = iconWord;
					} else if (subExt.indexOf("excel") != -1
							|| subExt.indexOf("spreadsheet") != -1) {
						icon = iconExcel;
					} else {
						icon = iconDefault;

					}

				} else {
					icon = iconDefault;

				}
			} else {
				icon = iconDefault;
			}

		} else {
			icon = iconDefault;
		}
		return icon;
	}

	/**
	 * Returns Default Icon from extension
	 * 
	 * @param String
	 *            extension
	 */
	public Bitmap getDefaultFileIcon(String fileExt) {
		Bitmap icon;
		if (fileExt != null && !fileExt.matches("")) {
			// Follows the same MIME branching as getFileIcon(String), but images, audio, video and
			// contacts map to their placeholder ("default") bitmaps instead.
			String mime = getMime(fileExt.substring(1));
			if (mime != null) {
				if (mime.startsWith("image")) {
					icon = iconDefaultPictureFile;
				} else if (mime.startsWith("audio")) {
					icon = iconDefaultMusicFile;
				} else if (mime.startsWith("video")) {

					icon = iconDefaultVideoFile;

				} else if (mime.startsWith("text/x-vcard")) {
					icon = iconDefaultContactFile;
				} else if (mime.startsWith("application")) {
					String subExt = mime.substring(mime.indexOf('/') + 1);

					if (subExt.equals("pdf")) {
						icon = iconPDF;
					} else if (subExt.indexOf("powerpoint") != -1
							|| subExt.indexOf("presentation") != -1) {
						icon = iconPPT;
					} else if (subExt.indexOf("msword") != -1
							|| subExt.indexOf("wordprocessing") != -1) {
						icon = iconWord;
					} else if (subExt.indexOf("excel") != -1
							|| subExt.indexOf("spreadsheet") != -1) {
						icon = iconExcel;
					} else {
						icon = iconDefault;

					}

				} else {
					icon = iconDefault;

				}
			} else {
				icon = iconDefault;
			}

		} else {
			icon = iconDefault;
		}
		return icon;
	}

	/**
	 * Returns transfer Icon from extension
	 * 
	 * @param String
	 *            extension, path
	 */
	public Bitmap getTransferFileIcon(String fileExt, String path) {
		Bitmap icon;
		if (fileExt != null && !fileExt.matches("")) {
			String mime = getMime(fileExt.substring(1));
			if (mime != null) {
				if (mime.startsWith("image")) {
					// Only images with a known path get a decoded preview. Every other type gets a
					// static icon.
					if (path != null) 
					{
						BitmapFactory.Options options = new BitmapFactory.Options();

						options.inJustDecodeBounds = true;
						// A bounds-only pass fills options.outWidth/outHeight without allocating
						// pixels; calculateInSampleSize needs those before the real decode.
						BitmapFactory.decodeFile(path, options);

						// inSampleSize set to scale down the image.
						options.inSampleSize = calculateInSampleSize(options,ImageConstants.IMAGE_WIDTH,ImageConstants.IMAGE_HEIGHT);

						// Decode bitmap with inSampleSize set
						options.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapFactory.decodeFile(path, options);
						// A null decode (unreadable or non-image file) falls back to
						// iconPictureFile. Otherwise the bitmap is stretched to exactly
						// IMAGE_WIDTH by IMAGE_HEIGHT.
						icon = bitmap == null ? iconPictureFile : Bitmap.createScaledBitmap(bitmap, ImageConstants.IMAGE_WIDTH,
								ImageConstants.IMAGE_HEIGHT, false);

					}
					else
					 {
						icon = iconPictureFile; 
					}
				} else if (mime.startsWith("audio")) {
					icon = iconMusicFile;
				} else if (mime.startsWith("video")) {
					icon = iconVideoFile;
				} else if (mime.startsWith("application")) {
					String subExt = mime.substring(mime.indexOf('/') + 1);

					if (subExt.equals("pdf")) {
						icon = iconPDF;
					} else if (subExt.indexOf("powerpoint") != -1
							|| subExt.indexOf("presentation") != -1) {
						icon = iconPPT;
					} else if (subExt.indexOf("msword") != -1
							|| subExt.indexOf("wordprocessing") != -1) {
						icon = iconWord;
					} else if (subExt.indexOf("excel") != -1
							|| subExt.indexOf("spreadsheet") != -1) {
						icon = iconExcel;
					} else {
						icon = iconDefault;

					}

				} else {
					icon = iconDefault;

				}
			} else {
				icon = iconDefault;
			}

		} else {
			icon = iconDefault;
		}
		return icon;
	}

	/**
	 * creates thumnail for Video
	 * 
	 * @param path
	 */
	public Bitmap getVideoThumbnail(String path) {
		Cursor cursor = null;
		long videoId = 0;
		try {
			String[] projection = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.DATA };

			String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
			// Matches MediaStore rows by file name only, taken after the last slash. A path
			// without a slash uses the whole string, and the first row with that name wins.
			String[] selectionArgs = new String[] { path.substring(
					path.lastIndexOf("/") + 1, path.length()) };

			cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, null);
			// When no row matches, moveToFirst leaves the cursor before the first row and getLong
			// throws CursorIndexOutOfBoundsException. That exception is caught, so videoId stays
			// 0.
			cursor.moveToFirst();
			videoId = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Video.Media._ID));

		} catch (CursorIndexOutOfBoundsException e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		ContentResolver crThumb = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb,
				videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);

		if (bitmap == null) {
			// When MediaStore has no thumbnail for the id, a micro-size frame is decoded directly
			// from the video file at path.
			bitmap = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MICRO_KIND);
		}

		return bitmap;

	}

	/**
	 * creates thumnail for Image
	 * 
	 * @param path
	 */
	public Bitmap getBitmapThumbnail(String path) {
		Bitmap bitmap = null;
		try {

			System.gc();
			FileInputStream fis = new FileInputStream(path);

			// Decodes the whole image at full size before scaling. Any exception is swallowed, so
			// the result is null or whatever bitmap was assigned before the failure.
			bitmap = BitmapFactory.decodeStream(fis);

			int width = 64;
			int height = 64;
			// The result is a fixed 64x64 image, so non-square images are distorted.
			bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, width,
					height, false);
			ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearroutstream);
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * creates thumnail for Image
	 * 
	 * @param path
	 */
	public Bitmap createBitmapThumbnail(String path) {

		Bitmap bitmap = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Two-pass decode: first only dimensions, then pixels at the computed sample size.
		BitmapFactory.decodeFile(path, options);

		// inSampleSize set to scale down the image.
		options.inSampleSize = calculateInSampleSize(options,
				ImageConstants.IMAGE_WIDTH, ImageConstants.IMAGE_HEIGHT);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(path, options);
		// Returns null for an unreadable file. Otherwise the bitmap is stretched to exactly
		// IMAGE_WIDTH by IMAGE_HEIGHT.
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap,
					ImageConstants.IMAGE_WIDTH, ImageConstants.IMAGE_HEIGHT,
					false);
		}

		return bitmap;
	}

	/**
	 * returns a file type label for the file ext, plural unless listSize is 1
	 * 
	 * @param fileExt,
	 *            listSize
	 */
	public String getFileTypeString(String fileExt, int listSize) {
		String strFileType;
		// Only listSize == 1 gives the singular form; 0, negative and larger counts all give the
		// plural. For example, an extension mapped to an audio type with listSize 0 yields "Music
		// Files".
		if (fileExt != null && !fileExt.matches("")) {
			String mime = getMime(fileExt.substring(1));
			if (mime != null) {
				if (mime.startsWith("image")) {
					strFileType = listSize == 1 ? "Photo" : "Photos";
				} else if (mime.startsWith("audio")) {
					strFileType = listSize == 1 ? "Music File" : "Music Files";
				} else if (mime.startsWith("video")) {
					strFileType = listSize == 1 ? "Video" : "Videos";
				} else if (mime.startsWith("text/x-vcard")) {
					strFileType = listSize == 1 ? "Contact" : "Contacts";
				} else if (mime.startsWith("application")) {
					String subExt = mime.substring(mime.indexOf('/') + 1);

					// PDFs are labelled with the generic "Other File" text, unlike getFileIcon,
					// which gives them their own icon.
					if (subExt.equals("pdf")) {
						strFileType = listSize == 1 ? "Other File"
								: "Other Files";
					} else if (subExt.indexOf("powerpoint") != -1
							|| subExt.indexOf("presentation") != -1) {
						strFileType = listSize == 1 ? "PPT File" : "PPT Files";
					} else if (subExt.indexOf("msword") != -1
							|| subExt.indexOf("wordprocessing") != -1) {
						strFileType = listSize == 1 ? "Doc File" : "Doc Files";
					} else if (subExt.indexOf("excel") != -1
							|| subExt.indexOf("spreadsheet") != -1) {
						strFileType = listSize == 1 ? "Excel File"
								: "Excel Files";
					} else {
						strFileType = listSize == 1 ? "Other File"
								: "Other Files";

					}

				} else {
					strFileType = listSize == 1 ? "Other File" : "Other Files";

				}
			} else {
				strFileType = listSize == 1 ? "Other File" : "Other Files";
			}

		} else {
			strFileType = listSize == 1 ? "Other File" : "Other Files";
		}
		return strFileType;
	}

	/**
	 * creates thumnail for Image
	 * 
	 * @param item
	 *            ,kind
	 */

	public static Bitmap getImageThumbnail(SharedItem item, int kind) {
		// Static, but it reads the static context, so getInstance must have run first. Returns
		// null when the item has no asset URL.
		Bitmap bitmap = null;

		if (item.getAssetURL() != null && item.getAssetURL().length() > 0) {

			String path = item.getAssetURL();
			Cursor cursor = null;
			try {

				String[] projection = { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.DATA };

				String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";

				String[] selectionArgs = new String[] { path.substring(
						path.lastIndexOf("/") + 1, path.length()) };

				cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, selection, selectionArgs, null);

				// kind is passed straight to MediaStore as the thumbnail size, and the first row
				// with a matching display name is used.
				if (cursor != null && cursor.moveToFirst()) {
					long imageId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(
							context.getContentResolver(), imageId, kind, null);

				}

				if (bitmap == null) {
					// Covers both a missing MediaStore row and a missing stored thumbnail by
					// decoding the file itself at a size chosen by kind.
					bitmap = createImageBitmapFromPath(path, kind);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return bitmap;
	}


	private static Bitmap createImageBitmapFromPath(String path, int kind) {

		Bitmap bitmap = null;
		try {

			// First decode with inJustDecodeBounds=true to check dimensions
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// inSampleSize set to scale down the image.
			if(kind == ImageConstants.MICRO_KIND) 
			{
			// MICRO_KIND targets IMAGE_WIDTH by IMAGE_HEIGHT, and MINI_KIND targets half the home
			// screen width at full home screen height. Any other kind leaves inSampleSize at 0,
			// which BitmapFactory treats as 1, so the image decodes at full size.
			options.inSampleSize = calculateInSampleSize(options,
					ImageConstants.IMAGE_WIDTH, ImageConstants.IMAGE_HEIGHT);
			}
			else if(kind == ImageConstants.MINI_KIND) 
			{
				options.inSampleSize = calculateInSampleSize(options,
						ImageConstants.HOME_SCREEN_IMAGE_WIDTH/2, ImageConstants.HOME_SCREEN_IMAGE_HEIGHT);	
			}
			

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			// No final rescale is done, so the bitmap keeps its aspect ratio and is usually
			// somewhat larger than the target. Exceptions are swallowed and yield null.
			bitmap = BitmapFactory.decodeFile(path, options);

		} catch (Exception e) {

		}
		return bitmap;
	}

	/** creates thumnail for Video 

	 * @param item
	 *            ,kind
	 */

	public static Bitmap getVideoThumbnail(SharedItem item, int kind) {
		Bitmap bitmap = null;

		if (item.getAssetURL() != null && item.getAssetURL().length() > 0) {
		
		String path = item.getAssetURL();
		Cursor cursor = null;
		try {
			
			String[] projection = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.DATA };
			
			String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
			
			String[] selectionArgs = new String[] { path.substring(
					path.lastIndexOf("/") + 1, path.length()) };
		
			cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, null);
			
			// If the query returns no row, getLong throws. If it returns a null cursor, this line
			// throws. Either way the catch below decodes the thumbnail from the file instead.
			cursor.moveToFirst();
			
			long videoId = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Video.Media._ID));

			ContentResolver crThumb = context.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb,
					videoId, kind, options);

			if (bitmap == null) {
				bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
			}

		} catch (Exception e) {
			// Every failure in the MediaStore lookup falls back here, so the result is null only
			// when the item has no asset URL or the file yields no frame.
			bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);

		}
		finally{
			if(cursor != null)
				cursor.close();
		}
		}
		return bitmap;
	}

}
