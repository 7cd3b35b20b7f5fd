/*
 * Loads the bundled data assets into the static tables of vars and zdxs.myVars, using readers for
 * several formats: fixed-width text, fixed-size big-endian binary records split into typed
 * columns, raw byte blocks and plain lines. run() starts the station-name load on a worker thread
 * while the calling thread reads zm.txt. It then waits for the names, builds the autocomplete
 * arrays and starts eight more threads, one per remaining file. Each load that finishes without an
 * exception bumps dataLoadComplete, and four loads also raise a flag that other threads can poll.
 * Every reader opens assets through PreRun.aty, so that must be set before any of them runs.
 */
package solvinix.com;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class dataLoader implements Runnable{
	public static int sMaxEndidx;
	// Ten loader threads count up here at once, so the count is atomic; the flags are volatile
	// because other threads spin on them.
	public static final AtomicInteger dataLoadComplete=new AtomicInteger();
	/**
	 * loadnameComplete follows zmhzsy1.txt, loadzmComplete follows the autocomplete arrays,
	 * loadcctkComplete follows cctk.dat and loadcctksyComplete follows cctksy.dat; each is set
	 * only after its load has returned.
	 */
	public static volatile boolean loadnameComplete=false,loadzmComplete=false
			,loadcctkComplete=false,loadcctksyComplete=false;
	public static boolean necessaryRun=false;
	public static Object[] tmpsVector;
	public static int fileIdxNow=0;
	public static int cctkfilesCount=-1;
	

	public void run (){
		new Thread(){public void run(){try {
			// Runs at the same time as the zm.txt read below, so the two largest text loads
			// overlap.
			vars.dataLoader_zmhzsy1=loadDataByLine("data/zmhzsy1.txt",2950);
			loadnameComplete=true;dataLoadComplete.incrementAndGet();
			Log.v("fuck","ok9");
		} catch (Exception e) {e.printStackTrace();}}}.start();
		
		// Each zm.txt record is 9 chars: a 5-char code kept as text, then 4 digits parsed as an
		// int, which is a row number in the station-name list.
		vars.dataLoader_zm=dataloader_utf("zm.txt",new int[]{5,4},new int[]{0,1},5000);
		while (!loadnameComplete){}//wait until the station names are loaded
		// The loop length comes from the name list, so zm.txt must hold at least as many records
		// as zmhzsy1.txt has lines.
		int sizes=vars.dataLoader_zmhzsy1.size();
		zdxs.myVars.autocomplete_hz=new String[sizes];
		zdxs.myVars.autocomplete_zm=new String[sizes];
		for (int i=0;i<sizes;i++){
			zdxs.myVars.autocomplete_zm[i]=(String) vars.dataLoader_zm[0].get(i);
			int idx=(Integer) vars.dataLoader_zm[1].get(i);// index into the station names
			zdxs.myVars.autocomplete_hz[i]=vars.dataLoader_zmhzsy1.get(idx);
		}
		loadzmComplete=true;
		dataLoadComplete.incrementAndGet();
		Log.v("fuck","ok8:"+vars.dataLoader_zm[0].size());
		
		
		
		new Thread(){public void run(){try{
			// The counter goes up once, and only after both cc.idx and the 23-byte blocks of
			// cc.dat are read.
			vars.dataLoader_cc=loadDataByLine("data/cc.idx",4500);
			vars.dataLoader_ccData=dataloader_binary_BlockRead("cc.dat",23);
			dataLoadComplete.incrementAndGet();
			
		}catch (Exception e){e.printStackTrace();}}}.start();
		new Thread(){public void run(){
			vars.dataLoader_ccdzzm=dataloader_utf("ccdzzm.txt",new int[]{5,4},new int[]{0,1},5000);
			dataLoadComplete.incrementAndGet();
			Log.v("fuck","ok3:"+vars.dataLoader_ccdzzm[0].size());
		}}.start();
		new Thread(){public void run(){vars.bts_cctk=dataloader_binary_BlockRead("cctk.dat",12);
			dataLoadComplete.incrementAndGet();loadcctkComplete=true;
			Log.v("fuck","ok5:"+vars.bts_cctk.size());
		}}.start();
		// Each record is an int then a short (6 bytes); column 0 holds Integer and column 1 holds
		// Short.
		new Thread(){public void run(){vars.dataLoader_ccdz=dataloader_binary("ccdz.dat",new int[]{1,0});
		dataLoadComplete.incrementAndGet();
		Log.v("fuck","ok2:"+vars.dataLoader_ccdz[0].size());
		}}.start();
		// Four shorts per record (8 bytes), giving four Short columns.
		new Thread(){public void run(){vars.dataLoader_ccsy=dataloader_binary("ccsy.dat",new int[]{0,0,0,0});
		dataLoadComplete.incrementAndGet();
		Log.v("fuck","ok4:"+vars.dataLoader_ccsy[0].size());
		}}.start();
		new Thread(){public void run(){vars.dataLoader_cctksy=dataloader_binary("cctksy.dat",new int[]{1});
		dataLoadComplete.incrementAndGet();loadcctksyComplete=true;
		Log.v("fuck","ok6:"+vars.dataLoader_cctksy[0].size());
		}}.start();
		// Four ints per record (16 bytes).
		new Thread(){public void run(){vars.dataLoader_zmhzsy2=dataloader_binary("zmhzsy2.dat",new int[]{1,1,1,1});
		dataLoadComplete.incrementAndGet();
		Log.v("fuck","ok10:"+vars.dataLoader_zmhzsy2[0].size());
		}}.start();
		new Thread(){public void run(){
			// Two shorts per record, which are copied into PY_S and PY_E below, so those arrays
			// need at least one slot per record.
			vars.dataLoader_zmsy=dataloader_binary("zmsy.dat",new int[]{0,0});
			for (int pp=0;pp<vars.dataLoader_zmsy[0].size();pp++){//pinyin start/end indexes
				zdxs.myVars.PY_S[pp]=(Short) vars.dataLoader_zmsy[0].get(pp);
				zdxs.myVars.PY_E[pp]=(Short) vars.dataLoader_zmsy[1].get(pp);	
			}			
		dataLoadComplete.incrementAndGet();
		Log.v("fuck","ok11:"+vars.dataLoader_zmsy[0].size());
		}}.start();
	}	
	
	/**
	 * Reads text as back-to-back records of RcdLen chars, and slices each one into columns by
	 * partslen: type 0 keeps the slice as a String and type 1 parses it as an int. Type 2 leaves
	 * its column null. Any exception is printed, and the columns are returned as filled so far.
	 */
	private ArrayList[] dataloader_utf (String filename,int[] partslen,int[] types,int iniVectorSize){
		int sCount=partslen.length;
		ArrayList[] cols =new ArrayList[sCount];
		for (int i=0;i<sCount;i++){
			switch (types[i]){
			case 0/*STRING*/:
				cols[i]=new ArrayList<String>(iniVectorSize);
				break;
			case 1/*INTEGER*/:
				cols[i]=new ArrayList<Integer>(iniVectorSize);
				break;
			case 2/*CHAR*/:
				break;
			}
		}
		int RcdLen=0;
		for (int i=0;i<partslen.length;i++){
			RcdLen+=partslen[i];
		}
		char[] word_utf=new char[RcdLen];
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			InputStreamReader isr=new InputStreamReader(in);
			BufferedReader buffer=new BufferedReader(isr);
			int chrIdx=0;
			// The skip acts on the raw stream before the reader has buffered anything, so decoding
			// starts after the first three bytes (a UTF-8 byte order mark).
			in.skip(3);
			while (true){
				// Each pass treats the filled buffer as one whole record, and the loop stops when
				// read returns -1.
				if (buffer.read(word_utf)==-1){break;}
				chrIdx=0;
				for (int i=0;i<sCount;i++){
					switch (types[i]){
						case 0/*STRING*/:
							// With partslen {5,4}, chars 0–4 become the string, then chrIdx moves
							// to 5 and chars 5–8 are parsed as the int.
							cols[i].add(String.valueOf(word_utf,chrIdx,partslen[i]));break;
						case 1/*INTEGER*/:
							cols[i].add(Integer.parseInt(String.valueOf(word_utf,chrIdx,partslen[i])));break;
						case 2/*CHAR*/:
							break;
					}
					chrIdx+=partslen[i];
				}
			}
			buffer.close();
			isr.close();
			in.close();	
			for (int i=0;i<sCount;i++){
				cols[i].trimToSize();
			}	
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.getLocalizedMessage());}
		return cols;
	}

	/**
	 * Reads only record idx with the same layout, and returns columns that hold one element each.
	 */
	static Vector[] dataloader_utf_Block (String filename,int[] partslen,int[] types,int idx){
		int sCount=partslen.length;
		Vector[] cols =new Vector[sCount];
		for (int i=0;i<sCount;i++){
			switch (types[i]){
			case 0/*STRING*/:
				cols[i]=new Vector<String>();
				break;
			case 1/*INTEGER*/:
				cols[i]=new Vector<Integer>();
				break;
			case 2/*CHAR*/:
				break;
			}
		}
		int RcdLen=0;
		for (int i=0;i<partslen.length;i++){
			RcdLen+=partslen[i];
		}
		char[] word_utf=new char[RcdLen];
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			InputStreamReader isr=new InputStreamReader(in);
			BufferedReader buffer=new BufferedReader(isr);
			int chrIdx=0;
			// The skip counts bytes, so it lands on record idx only when every earlier char takes
			// one byte. With {5,4} and idx 2 it skips 9*2+3 = 21 bytes.
			in.skip(RcdLen*idx+3);
			buffer.read(word_utf);
			chrIdx=0;
			for (int i=0;i<sCount;i++){
				switch (types[i]){
					case 0/*STRING*/:
						cols[i].add(String.valueOf(word_utf,chrIdx,partslen[i]));break;
					case 1/*INTEGER*/:
						cols[i].add(Integer.parseInt(String.valueOf(word_utf,chrIdx,partslen[i])));break;
					case 2/*CHAR*/:
						break;
				}
				chrIdx+=partslen[i];
			}
			buffer.close();
			isr.close();
			in.close();	
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.getLocalizedMessage());}
		return cols;
	}	
	
	/**
	 * Type codes are 0 for Short, 1 for Integer and 2 for Character; any other code leaves that
	 * slot null.
	 */
	private Vector[] iniVectors(int[] types,int VectorSize){
		int sCount=types.length;
		Vector[] cols =new Vector[sCount];
		for (int i=0;i<sCount;i++){
			switch (types[i]){
			case 0/*short*/:
				cols[i]=new Vector<Short>(VectorSize);
				break;
			case 1/*INTEGER*/:
				cols[i]=new Vector<Integer>(VectorSize);
				break;
			case 2/*CHAR*/:
				cols[i]=new Vector<Character>(VectorSize);
				break;
			}
		}
		return cols;
	}

	/*type0 = short,1 = int, 2 = byte,3 = long*/
	private ArrayList[] dataloader_binary (String filename,int[] types){
		// The widths are summed into RcdLen. With {1,0} a record is 6 bytes, so a 600-byte asset
		// gives 100 rows, and trailing bytes short of a full record are ignored. Codes outside 0–3
		// add no width and leave their column null.
		int sCount=types.length;
		ArrayList[] cols =new ArrayList[sCount];
		int RcdLen=0;
		for (int i=0;i<sCount;i++){
			switch (types[i]){
			case 0/*short*/:
				RcdLen+=2;
				break;
			case 1/*INTEGER*/:
				RcdLen+=4;
				break;
			case 2/*BYTE*/:
				RcdLen+=1;
				break;
			case 3/*LONG*/:
				RcdLen+=8;
				break;
			}
		}
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			BufferedInputStream bis = new BufferedInputStream(in);
			// DataInputStream reads big-endian values.
			DataInputStream dis=new DataInputStream(bis);
			// available() on the asset stream is used as the file length to size the loop and the
			// lists.
			int loops=in.available()/RcdLen;
			for (int i=0;i<sCount;i++){
				switch (types[i]){
					case 0/*short*/:
						cols[i]=new ArrayList<Short>(loops);
						break;
					case 1/*INTEGER*/:
						cols[i]=new ArrayList<Integer>(loops);
						break;
					case 2/*BYTE*/:
						cols[i]=new ArrayList<Byte>(loops);
						break;
					case 3/*LONG*/:
						cols[i]=new ArrayList<Long>(loops);
						break;
				}
			}
			outer:for (int idx=0;idx<loops;idx++){
				for (int i=0;i<sCount;i++){
					try{
					switch (types[i]){
					case 0/*short*/:
						cols[i].add(Short.valueOf(dis.readShort()));break;
					case 1/*INTEGER*/:
						cols[i].add(Integer.valueOf(dis.readInt()));break;
					case 2/*BYTE*/:
						cols[i].add(Byte.valueOf(dis.readByte()));
						break;
					case 3/*LONG*/:
						cols[i].add(Long.valueOf(dis.readLong()));break;
					}
					}catch(Exception ex){break outer;}
				}
			}
			dis.close();
			bis.close();
			in.close();	
			for (int i=0;i<sCount;i++){
				cols[i].trimToSize();
			}
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.toString());}
		return cols;
	}

	/**
	 * Splits the whole asset into byteCount-sized blocks, dropping any trailing partial block.
	 * tmpb stays null if the asset cannot be opened.
	 */
	private Vector<byte[]> dataloader_binary_BlockRead (String filename,int byteCount){
		int rLen=byteCount;
		Vector<byte[]> tmpb=null;	
		int loops;
		try {
			InputStream in = PreRun.aty.getAssets().open("data/" + filename);
			BufferedInputStream bis = new BufferedInputStream(in);
			loops = in.available() / rLen;
			tmpb=new Vector<byte[]>(loops);
			int matches=0;
			try {
				byte bytebuffer[]=new byte[rLen];
				while (matches<loops){
					bis.read(bytebuffer);
					// The buffer is reused for every read, so each block is cloned; otherwise
					// every entry would share the last block read.
					tmpb.add(bytebuffer.clone());
					matches++;
				}
			}catch (Exception ex){Log.v("fuck", ex.toString());}
			bis.close();
			in.close();
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.toString());}
		return tmpb;
	}	

	/**
	 * Returns blocks from through to, both inclusive. With byteCount 12, from 3 and to 5 it skips
	 * 36 bytes and reads 3 blocks. The capacity is set before the try block, so a to below from-1
	 * throws IllegalArgumentException out of the method.
	 */
	static Vector<byte[]> dataloader_binary_BlockRead (String filename,int byteCount,int from,int to){
		int rLen=byteCount;	
		Vector<byte[]> tmpb=new Vector<byte[]>(to-from+1);
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			BufferedInputStream bis = new BufferedInputStream(in);
			int matches=from;
			byte bytebuffer[]=new byte[rLen];
			try {
				bis.skip(rLen*from);
				while (matches<=to){
					bis.read(bytebuffer);
					tmpb.add(bytebuffer.clone());
					matches++;
				}
			}catch (Exception ex){Log.v("fuck",ex.toString());}
			tmpb.trimToSize();
			bis.close();
			in.close();
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.toString());}
		return tmpb;
	}
	
	/**
	 * Reads records laid out by types, joins the decimal text of each field, and cuts that text
	 * into the newtypes columns by the PartCut widths. For example, types {1} with the value
	 * 12345678, PartCut {4,4} and newtypes {0,0} give the shorts 1234 and 5678. A negative field
	 * adds a '-' to the text.
	 */
	private Vector[] dataloader_binary_adv (String filename,int[] types,int[] newtypes,int[] PartCut){
		int sCount_ori=types.length,sCount_new=newtypes.length;
		Vector[] cols =new Vector[sCount_new];
		int RcdLen=0;
		for (int i=0;i<sCount_ori;i++){
			switch (types[i]){
			case 0/*short*/:
				RcdLen+=2;
				break;
			case 1/*INTEGER*/:
				RcdLen+=4;
				break;
			case 2/*BYTE*/:
				RcdLen+=1;
				break;
			case 3/*LONG*/:
				RcdLen+=8;
			}
		}
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			BufferedInputStream bis = new BufferedInputStream(in);
			DataInputStream dis=new DataInputStream(bis);
			int loops=in.available()/RcdLen;
			for (int i=0;i<sCount_new;i++){
				switch (newtypes[i]){
				case 0/*short*/:
					cols[i]=new Vector<Short>(loops);
					break;
				case 1/*INTEGER*/:
					cols[i]=new Vector<Integer>(loops);
					break;
				case 2/*byte[]*/:
					cols[i]=new Vector<byte[]>(loops);
					break;
				case 3/*LONG*/:
					cols[i]=new Vector<Long>(loops);
					break;
				}
			}
			outer:for (int idx=0;idx<loops;idx++){
				try{
				// concatenate the record's fields as text, then cut it into the new columns
				StringBuffer sb=new StringBuffer();
				for (int i=0;i<sCount_ori;i++){
					switch (types[i]){
					case 0/*short*/:
						sb.append(dis.readShort());break;
					case 1/*INTEGER*/:
						sb.append(dis.readInt());break;
					case 2/*BYTE*/:
						sb.append(dis.readByte());
						break;
					case 3/*LONG*/:
						sb.append(dis.readLong());
					}
				}
				int startpos=0;
				for (int i=0;i<sCount_new;i++){
					switch (newtypes[i]){
					case 0/*short*/:
						cols[i].add(Short.parseShort(sb.substring(startpos,startpos+PartCut[i])));break;
					case 1/*INTEGER*/:
						cols[i].add(Integer.parseInt(sb.substring(startpos,startpos+PartCut[i])));break;
					case 2/*byte[]*/:
						// Type 2 stores the bytes of the substring in the platform charset.
						cols[i].add(sb.substring(startpos,startpos+PartCut[i]).getBytes());
						break;
					case 3/*LONG*/:
						cols[i].add(Long.parseLong(sb.substring(startpos,startpos+PartCut[i])));
					}
					startpos+=PartCut[i];
				}
				}catch(Exception ex){Log.v("fuck", "err:"+ex.toString());break outer;}
			}
			dis.close();bis.close();in.close();
			for (int i=0;i<sCount_new;i++){
				cols[i].trimToSize();
			}
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.toString());}
		return cols;
	}
	
	/**
	 * Reads everything after the first three bytes in one go and chops it into REClen-byte slices;
	 * iniVectorSize 0 or below uses the default capacity.
	 */
	private Vector dataloader_m2 (String filename,int REClen,int iniVectorSize){
		Vector<byte[]> rtn; 
		if (iniVectorSize<=0){
			rtn=new Vector<byte[]>();
		}else{
			rtn=new Vector<byte[]>(iniVectorSize);
		}
		int RcdLen=REClen,pos=0;
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			int bytSize=in.available()-3;
			byte[] fullbts=new byte[bytSize];
			in.skip(3);//dont forget this, three BOM things
			in.read(fullbts);
			while (pos<bytSize){
				// copyOfRange pads past the end with zeros. With 10 bytes and REClen 4 the slices
				// are 0–4, 4–8 and 8–12, and the last two bytes of the final slice are 0.
				rtn.add(Arrays.copyOfRange(fullbts, pos, pos+RcdLen));
				pos+=RcdLen;
			}
			rtn.trimToSize();
			in.close();
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.toString());}
		return rtn;
	}
	
	/**
	 * Splits the decoded text into strings of REClen chars each.
	 */
	private Vector dataloader_m3 (String filename,int REClen,int iniVectorSize){
		Vector<String> rtn;
		if (iniVectorSize<=0){
			rtn=new Vector<String>();
		}else{
			rtn=new Vector<String>(iniVectorSize);
		}
		int RcdLen=REClen;
		char[] buf=new char[RcdLen];
		try {
			InputStream in = PreRun.aty.getAssets().open("data/"+filename);
			BufferedReader buffer=new BufferedReader(new InputStreamReader(in));
			buffer.skip(1);//dont forget this, the three BOM bytes decode to one char
			while (true){
				if (buffer.read(buf)==-1){break;}
				// The whole buffer is taken on every pass, including when read filled only part of
				// it.
				rtn.add(String.valueOf(buf));
			}
			rtn.trimToSize();
			in.close();
		}catch (Exception d2){System.out.println("readUTF Error:"+d2.toString());}
		return rtn;
	}
	
	/**
	 * Splits zmhzsy1.txt into trimmed lines by decoding the bytes with DataInputStream.readUTF.
	 * Any exception after the read is swallowed, and the lines found so far are returned.
	 */
	public Vector loadstationNames(){
		InputStream inputstream = null;
		DataInputStream datainputstream;
		StringBuffer raw=null;
		Vector arr_names=null;
		int pos = 0;
		int size = 34000;
		try {
			inputstream = PreRun.aty.getAssets().open("data/zmhzsy1.txt");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		StringBuffer current = new StringBuffer();
		arr_names=new Vector();
		byte[] buf;
		try {
			size = inputstream.available() + 10;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		buf = new byte[size+2];
		try {
			int readLen=size;
		
			// The data goes in at offset 2, leaving room for the two-byte length that readUTF
			// expects in front.
			int bytesRead = inputstream.read(buf, 2, readLen);
			inputstream.close();
			// prefix the data with its length so it can be read back with readUTF
			buf[0] = (byte)((bytesRead & 0xFF00) >> 8);
			buf[1] = (byte)(bytesRead & 0xFF);
			datainputstream = new DataInputStream(new ByteArrayInputStream(buf, 0, bytesRead + 2));			
			
			raw=new StringBuffer();
			raw.append(datainputstream.readUTF());
			datainputstream.close();

			// A leading U+FEFF is skipped.
			if(raw.charAt(0)!='\ufeff')pos=0; else pos=1;
			
			while(pos<raw.length()) {
				cc1:
				while(pos<raw.length()){
					if(raw.charAt(pos)!='\r'&&pos<raw.length())
						current.append(raw.charAt(pos));
					else 
						break cc1;
				pos++;}
				// The two chars after each line are skipped as \r\n. For "AB\r\nCD", "AB" stops at
				// the \r at 2, pos jumps to 4, and "CD" then runs to the end.
				pos+=2;arr_names.addElement(current.toString().trim());
				current.delete(0, current.length());
			}
			
		}catch(Exception e){}
		return arr_names;
	}
	
	/**
	 * Takes a full asset path, unlike the other readers, which add "data/". It decodes UTF-8 and
	 * collects lines while the reader reports ready, and exceptions go to the caller.
	 */
	public ArrayList<String> loadDataByLine(String file, int iniSize) throws Exception {
		ArrayList<String> Rtns;
		if (iniSize>0){
			Rtns= new ArrayList<String>(iniSize);
		}else{
			Rtns= new ArrayList<String>();
		}
		InputStream inputstream = PreRun.aty.getAssets().open(file);
		InputStreamReader inputstreamReader = new InputStreamReader(inputstream,
				"UTF-8");
		BufferedReader br = new BufferedReader(inputstreamReader);
		while (br.ready()) {
			Rtns.add(br.readLine());
		}
		br.close();
		inputstreamReader.close();
		inputstream.close();
		return Rtns;
	}
}
