/*
 * Runs the update check on a worker thread and reports to an update dialog. checkNewVersion
 * downloads a small XML file, stores the version, data-version and package address in static
 * fields, and compares them with the versions in the app's resources. run tries each address in
 * zdxs.UpdateURLS in turn and falls back to values prepared by backyard when every address fails.
 * If an update is needed it downloads the package, starts the package installer and ends the
 * process. Progress and outcomes reach the dialog through uHandler. A dialog button sets
 * CancellNow, which the worker checks between steps.
 */
package solvinix.com;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class wantupdate extends Thread     implements
		SearchManager.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

	/**
	 * Filled by the XML handler in checkNewVersion or copied from backyard in waitbackyard, then
	 * read by run and downLoadFile; the constructor clears all but mapSoftVer.
	 */
	static String mapSoftVer, mapDataVer, apkUrl, newVerSDcardPath;

	/**
	 * Written on the UI thread by onClick and polled by the worker thread between steps and inside
	 * the download loop.
	 */
	static boolean CancellNow = false;

	/**
	 * Both hold byte counts: the Content-Length of the package and the bytes written so far, used
	 * as the progress bar's max and progress.
	 */
	public static int newApkfileLen = 0;
	public static int curdownloadKb = 0;
	Dialog dialog_update;

	ProgressBar progressbar;

	TextView tv_filesize;
	private final int NO_NEED_UPDATE = 897;
	private final int DOWNLOADERR = 700;
	private final int LOADXMLERR = 701;

	private final int CANCELLPROGRESSINO = 602;
	private final int BUSINESSBROKEN = 600;
	/**
	 * Set only when the download details came from backyard instead of an XML address.
	 */
	boolean AllErrorAndBusinessBroken=false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs wantupdate, so
	 * construction must happen on the UI thread for these view updates to be legal.
	 */
	public Handler uHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case zdxs.CURRENTDOWNKB:
				// Max is reset only when the length changed, normally on the first message after
				// the header is read; e.g. 2,500,000 bytes divides to 2.5 for the size label.
				if (progressbar.getMax() != newApkfileLen) {
					progressbar.setMax(newApkfileLen);
					double kb = newApkfileLen / 1000000.0;
					tv_filesize.setText("文件大小:" + vars.getRound(kb, 2) + "M");
				}
				progressbar.setProgress(curdownloadKb);
				break;
			case NO_NEED_UPDATE:
				CloseDialog(dialog_update);
				Toast.makeText(dialog_update.getContext(), "当前已是最新版本!",
						Toast.LENGTH_LONG).show();
				break;
			case DOWNLOADERR:
				CloseDialog(dialog_update);
				Toast.makeText(dialog_update.getContext(),
						"下载遇到错误,请直接访问:\nwap.timetable.example", Toast.LENGTH_LONG)
						.show();
				break;
			case LOADXMLERR:
				CloseDialog(dialog_update);
				Toast.makeText(dialog_update.getContext(),
						"获取信息失败,请直接访问:\nwap.timetable.example", Toast.LENGTH_LONG)
						.show();
				break;
			case BUSINESSBROKEN :
				progressbar.setMax(100);
				progressbar.setProgress(0);
			}
		}
	};

	/**
	 * Returns -2 on any fetch, parse or version-format error, 1 if either server version is higher
	 * than the local one, and 0 otherwise; the static version fields are side effects.
	 */
	public static int checkNewVersion(String updateFileUrl) {
		// -1 only means no exception has happened yet; it is replaced by 0, 1 or -2 before
		// returning.
		int sRtn = -1; // -1：正常情况，返回前会重新计算实际编号
		URL url;
		InputStream is = null;
		HttpURLConnection httpUrlConn = null;

		try {
			url = new URL(updateFileUrl);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			SAXParser parser = factory.newSAXParser();

			httpUrlConn = (HttpURLConnection) url.openConnection();
			// Five-second connect and read limits let a dead address fail quickly so run can try
			// the next one.
			httpUrlConn.setConnectTimeout(5000);
			httpUrlConn.setReadTimeout(5000);
			is = httpUrlConn.getInputStream();

			parser.parse(is, new DefaultHandler() {
				private int step;
				// Holds the local name of the most recently opened element; it is not cleared at
				// element end, so text is assigned by whichever tag opened last.
				private String cur = "";

				// 不加载外部实体
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws IOException, SAXException {
					return new InputSource(new StringReader(""));
				}

				@Override
				public void startDocument() throws SAXException {
					step = 0;
				}

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// localName is filled because the factory is namespace-aware.
					cur = localName; // 记录当前的元素名
				}

				@Override
				public void characters(char[] ch, int start, int length)

				throws SAXException {
					String str = new String(ch, start, length);
					str = str.trim();
					// Whitespace between tags still arrives under the last opened name; skipping
					// it keeps a real value from being overwritten with nothing.
					if ((str == null) || str.equals(""))
						return;

					if (cur.equals("softver"))
						mapSoftVer = str;
					if (cur.equals("dataver"))
						mapDataVer = str;
					if (cur.equals("url"))
						apkUrl = str;
					// Expects two comma-separated numbers, e.g. "40,40" gives closeBtnSize {40,
					// 40}.
					if (cur.equals("closebtnsize")) {
						String[] strSize = str.split(",");
						vars.closeBtnSize = new short[2];
						vars.closeBtnSize[0] = Short.parseShort(strSize[0]);
						vars.closeBtnSize[1] = Short.parseShort(strSize[1]);
					}
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					step++;
				}

				@Override
				public void endDocument() throws SAXException {
					super.endDocument();
				}
			});

		} catch (MalformedURLException e) {
			e.printStackTrace();
			sRtn = -2;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			sRtn = -2;
		} catch (SAXException e) {
			e.printStackTrace();
			sRtn = -2;
		} catch (IOException e) {
			e.printStackTrace();
			sRtn = -2;
		} finally {
			// A failure while closing also yields -2, even after a complete parse.
			try {
				if (is != null) {
					is.close();
				}
				if (httpUrlConn != null)
					httpUrlConn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				sRtn = -2;
			}
		}

		if (sRtn == -1) { // 装载成功，并获得了升级信息
			// e.g. softver "2.1" and dataver "15" give "//sdcard//solvinixV2.1-ad-15.apk".
			newVerSDcardPath = "//sdcard//solvinixV" + mapSoftVer + "-ad-"
					+ mapDataVer + ".apk";
			boolean needupdate;
			try {
				needupdate = diffVersion(mapSoftVer, mapDataVer);
			} catch (NumberFormatException | NullPointerException e) { // 版本号缺失或不是数字,按读取失败处理
				return -2;
			}
			if (needupdate)
				sRtn = 1;// 需要升级
			else
				sRtn = 0; // 不需要升级
		}
		return sRtn;
	}

	/**
	 * Dots are removed and the digits compared as integers, e.g. local "2.1" gives 21 and server
	 * "2.2" gives 22, so an update is needed; a higher data version alone also suffices. Equal
	 * values give false. Local values come from resources through solvinix_2.sFrm.
	 */
	private static boolean diffVersion(String softVer, String dataVer) {
		String ds = solvinix_2.sFrm.getResources().getString(R.string.softver);
		boolean NeedUpdate = false;

		int DBfltSoftver = Integer.parseInt(ds.replace(
				".", ""));
		int DBfltDataver = Integer.parseInt(solvinix_2.sFrm
				.getResources()
				.getString(R.string.dataver));

		int SrfltSoftver = Integer.parseInt(softVer.replace(
				".", ""));
		int SrfltDataver = Integer.parseInt(dataVer);

		if ((SrfltSoftver > DBfltSoftver) || (SrfltDataver > DBfltDataver))
			NeedUpdate = true;
		else
			NeedUpdate = false;

		return NeedUpdate;
	}

	public static void installAPK(String ApkPath) {
		// ACTION_VIEW with the package-archive MIME type opens the system installer for the file
		// URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(ApkPath)),
				"application/vnd.android.package-archive");
		solvinix_2.sFrm.startActivity(intent);
	}

	/**
	 * Resets the shared static state so values and a cancel flag from an earlier run do not carry
	 * over; the dialog must already contain the progress bar and size views.
	 */
	public wantupdate(Dialog updateDialog) {
		this.dialog_update = updateDialog;
		curdownloadKb = 0;
		newApkfileLen = 0;
		apkUrl = "";
		mapDataVer = "";
		newVerSDcardPath = "";
		CancellNow = false;
		AllErrorAndBusinessBroken=false;
		progressbar = (ProgressBar) dialog_update.findViewById(R.id.pb_bar1);
		tv_filesize = (TextView) dialog_update
				.findViewById(R.id.tv_packagesize);
	}

	@Override
	public void run() {
		// At most one outcome branch below sends this Message, since newVersionFlag holds one
		// value.
		Message msg = new Message();
		int newVersionFlag = -1, UrlsCount = zdxs.UpdateURLS.length, i;

		// The first address that yields 0 or 1 stops the loop.
		for (i = 0; i < UrlsCount; i++) {
			newVersionFlag = checkNewVersion(zdxs.UpdateURLS[i]);
			if (newVersionFlag > -2)
				break; // 成功读取即停止尝试其余地址
		}
		// Breaking out leaves i below UrlsCount, so this holds only after every address returned
		// -2.
		if ((i == UrlsCount) && (newVersionFlag == -2)) // 所有文件全错误
		{///确认都读到了服务器错误才进入后台模式
			if (waitbackyard()) {
				Log.v("fuck", "all links error,but backyard ok");
				//在wait里面已复制了全部数据，只需要设定标志为可更新
				//进行后续的下载apk
				newVersionFlag=1;
				AllErrorAndBusinessBroken=true;
			}			
		} ///后续分支在下面的if newVersionFlag == 1判断
	 
		if (newVersionFlag == 1) { // 有新版本
			if (CancellNow)
				return;
			boolean downloadOk = downLoadFile(apkUrl, newVerSDcardPath);
			if (downloadOk) {
				if (CancellNow)
					return;
				installAPK(newVerSDcardPath);
				// Ends the app right after starting the installer.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				if (CancellNow)
					return;
				msg.what = DOWNLOADERR;
				uHandler.sendMessage(msg);
			}
		}

		if (newVersionFlag == 0) {
			if (CancellNow)
				return;
			msg.what = NO_NEED_UPDATE;
			uHandler.sendMessage(msg);
		}

		// Reached with -2 only when every address failed and backyard reported no update.
		if ((newVersionFlag == -2) && (!CancellNow)) {
			msg.what = LOADXMLERR;
			uHandler.sendMessage(msg);
		}
	}

	private void CloseDialog(DialogInterface dialog) {
		dialog.cancel();
	}

	/**
	 * Streams the package in 512-byte reads into SDcardPath, replacing any existing file. Returns
	 * true only when the stream ends without a cancel; an HTTP code of 400 or above, an I/O error,
	 * a bad address or a cancel return false, and a cancelled file is left partial.
	 */
	protected boolean downLoadFile(String httpUrl, String SDcardPath) {
		boolean DownloadOK = false;
		File tmpFile = new File("/sdcard/update");
		if (!tmpFile.exists())
			tmpFile.mkdir();
		File file = new File(SDcardPath);
		if (file.exists())
			file.delete();
		URL url;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return DownloadOK;
		}
		// 获取链接
		HttpURLConnection conn = null;
		// 获取输入流
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[512];

		try {

			conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			double count = 0;
			conn.connect();
			int loops = 0;
			if (conn.getResponseCode() >= 400) {
				DownloadOK = false;
			} else if (is != null) {
				newApkfileLen = conn.getContentLength();
				// Sent before any data so the handler sets the bar's max from the new length.
				uHandler.sendEmptyMessage(zdxs.CURRENTDOWNKB);
				while (count <= 100 && (!CancellNow)) {
					if (is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
						curdownloadKb += numRead;
						loops++;
						// Updates every 20 reads, about 20 × 512 = 10,240 bytes, or when the byte
						// count reaches the reported length, to limit UI messages.
						if ((loops%20==0)|| (curdownloadKb==newApkfileLen))
						   uHandler.sendEmptyMessage(zdxs.CURRENTDOWNKB);
					} else {
						break;
					}
				}
				if (!CancellNow) {
					DownloadOK = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally { // 出错时也关闭
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return DownloadOK;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}

	/**
	 * Any dialog button cancels; the worker stops at its next CancellNow check.
	 */
	@Override
	public void onClick(DialogInterface di, int arg1) {
		CancellNow = true;
		CloseDialog(di);

	}

	@Override
	public void onCancel() {

	}

	/**
	 * Blocks the calling thread until backyard.backRunOk becomes true, then copies backyard's
	 * update details into the shared static fields when backyard.backneedupdate is set. Returns
	 * whether they were copied.
	 */
	public boolean waitbackyard() {
		boolean fs = false;
		while (!backyard.backRunOk) {
		} //等到了再进行后续操作
		if (backyard.backneedupdate) {
			apkUrl = backyard.backapkUrl;
			mapSoftVer = backyard.backmapSoftVer;
			mapDataVer = backyard.backmapDataVer;
			newVerSDcardPath = backyard.backnewVerSDcardPath;
			fs = true;
		}
		return fs;
	}
}
