/*
 * Downloads an XML update descriptor, copies the text of its softver, dataver and url elements
 * into static fields, and compares the versions with the app's own softver and dataver string
 * resources. As a Runnable, it runs the check and then sets the volatile backRunOk flag for
 * another thread to poll; the outcome is read from the static fields. A new instance resets those
 * fields, but a direct checkNewVersion call keeps earlier values for any element the descriptor
 * lacks.
 */
package solvinix.com;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class backyard implements Runnable {
	static String backapkUrl;
	static String backmapSoftVer, backmapDataVer;
	static String backnewVerSDcardPath;
	static volatile boolean backRunOk = false;
	static boolean backneedupdate = false;
	String XMLfileurl = "http://updates.example/app/ad-update.xml";

	public backyard() {
		backneedupdate = false;
		backRunOk = false;
		backapkUrl = "";
		backmapSoftVer = "";
		backmapDataVer = "";
	}

	/**
	 * Returns 1 when an update is needed, 0 when not, and -2 when the URL, parser, download,
	 * closing or version numbers fail; other runtime exceptions are not caught.
	 */
	public static int checkNewVersion(String updateFileUrl) {
		int sRtn = -1;
		HttpURLConnection httpUrlConn = null;
		InputStream is = null;
		try {
			URL url = new URL(updateFileUrl);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			// keep external entities of the downloaded XML from being resolved
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			SAXParser parser = factory.newSAXParser();
			httpUrlConn = (HttpURLConnection) url.openConnection();
			httpUrlConn.setConnectTimeout(5000);
			httpUrlConn.setReadTimeout(5000);
			is = httpUrlConn.getInputStream();
			// Namespace awareness makes localName the plain element name. cur tracks the most
			// recently opened element, and text that trims to empty is skipped, so whitespace
			// between tags never overwrites a value.
			parser.parse(is, new DefaultHandler() {
				private String cur = "";
				private int step;

				@Override
				public void startDocument() throws SAXException {
					step = 0;
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					cur = localName;
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					String str = new String(ch, start, length).trim();
					if (str != null && !str.equals("")) {
						if (cur.equals("softver")) {
							backmapSoftVer = str;
						}
						if (cur.equals("dataver")) {
							backmapDataVer = str;
						}
						if (cur.equals("url")) {
							backapkUrl = str;
						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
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
			try {
				if (is != null)
					is.close();
				if (httpUrlConn != null)
					httpUrlConn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				sRtn = -2;
			}
		}
		if (sRtn == -1) {
			// The path is built whether or not an update turns out to be needed.
			backnewVerSDcardPath = "//sdcard//solvinixV" + backmapSoftVer + "-ad-" + backmapDataVer + ".apk";
			try {
				backneedupdate = diffVersion(backmapSoftVer, backmapDataVer);
			} catch (NumberFormatException e) { // 版本号缺失或不是数字,按读取失败处理
				return -2;
			}
			if (backneedupdate)
				sRtn = 1;
			else
				sRtn = 0;

		}
		return sRtn;
	}

	/**
	 * Dots are stripped before parsing, so "1.2.3" becomes 123, and a server "1.3.0" (130) means
	 * an update; either number being larger is enough. Empty or non-numeric versions throw
	 * NumberFormatException, and solvinix_2.sFrm must hold a live context for the resources.
	 */
	private static boolean diffVersion(String softVer, String dataVer) {
		String ds = solvinix_2.sFrm.getResources().getString(R.string.softver);
		boolean NeedUpdate = false;
		int DBfltSoftver = Integer.parseInt(ds.replace(".", ""));
		int DBfltDataver = Integer.parseInt(solvinix_2.sFrm.getResources().getString(R.string.dataver));
		int SrfltSoftver = Integer.parseInt(softVer.replace(".", ""));
		int SrfltDataver = Integer.parseInt(dataVer);
		if (SrfltSoftver > DBfltSoftver || SrfltDataver > DBfltDataver)
			NeedUpdate = true;
		return NeedUpdate;
	}

	@Override
	public void run() {
		// 后台检测更新
		checkNewVersion(XMLfileurl);
		backRunOk = true;
	}
}
