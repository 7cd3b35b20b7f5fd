/*
 * Background job that builds a list of train rows for one station name. run looks up the name's
 * index, walks the range of packed timetable records that zzcx.getstation returns for it, and
 * decodes each 12-byte record into times and an index. It then joins each record with the train's
 * start and end stations, grade, air-con flag and name. The rows go into the shared static
 * CzcxInfo, and RunOut goes from -1, set in the constructor, to 0 when run finishes, so a caller
 * can poll it.
 */
package solvinix.com;

import com.sm.structs.TrainInfo;

import java.nio.ByteBuffer;
import java.util.Vector;

public class czcx implements Runnable {
    /**
     * Volatile so that a thread polling for 0 sees the write made at the end of run.
     */
    public static volatile int RunOut = -1;
    String myTrain = "";
    public static Vector<String[]> CzcxInfo;

    public czcx(String _train) {
        RunOut = -1;
        myTrain = _train;
    }

    public void run() {
        // A new Vector is assigned for each run, so readers of CzcxInfo should wait for RunOut to
        // be 0.
        CzcxInfo = new Vector<String[]>();
        String[] SglInfo;
        int ind = vars.dataLoader_zmhzsy1.indexOf(myTrain);
        if (ind >= 0) {
            int[] ST = zzcx.getstation(myTrain, 0);
            String[] cctkFullinfos;
            String[] qszd;
            SglInfo = new String[7];
            // ST[0] and ST[1] are inclusive bounds into vars.bts_cctk.
            for (int i = ST[0]; i <= ST[1]; i++) {
                cctkFullinfos = CCTKinfo((byte[]) vars.bts_cctk.elementAt(i));
                qszd = getQsZdzm(Integer.parseInt(cctkFullinfos[0]));
                SglInfo[0] = qszd[4]; //车次
                SglInfo[1] = qszd[0] + " - " + qszd[1];//区间
                SglInfo[2] = vars.dataLoader_zmhzsy1.get(Integer.parseInt(cctkFullinfos[4]));
                SglInfo[3] = cctkFullinfos[2];
                SglInfo[4] = cctkFullinfos[3];
                SglInfo[5] = qszd[2];
                SglInfo[6] = qszd[3];
                // SglInfo is one array reused on every pass, so each row must be stored as a
                // clone.
                CzcxInfo.add(SglInfo.clone());
            }
            RunOut = 0;
        } else RunOut = 0;

    }

    /**
     * Reads fields in order with ByteBuffer's default big-endian order: a train index, a short,
     * two times, a station index, then two bytes stored as digit characters, each turned into its
     * numeric value.
     */
    static String[] CCTKinfo(byte[] cctkbts) {// 5个2字节字段 + 2个1字节字段
        ByteBuffer bb = ByteBuffer.wrap(cctkbts);
        String[] Re = {Short.toString(bb.getShort()), Short.toString(bb.getShort()),
                toTime(bb.getShort()), toTime(bb.getShort()), Short.toString(bb.getShort()),
                String.valueOf(bb.get() - '0'), String.valueOf(bb.get() - '0')};
        return Re;
    }

    /**
     * Turns an hhmm integer into "HH:mm", e.g. 830 gives h 8 and m 30, so the result is "08:30".
     */
    static String toTime(int sTime) {
        int h = sTime / 100;
        int m = sTime % 100;
        return ((h < 10) ? ("0" + h) : h) + ":" + ((m < 10) ? ("0" + m) : m);
    }

    private String[] getQsZdzm(int idx) {
        String[] qszdDJinfo = new String[5];
        TrainInfo info = zzcx.getTraininfo(idx);
        String lcdjj = zzcx.lcdj(info.TrainDJ, info.TrainSFKT);
        int Qs = info.TrainInCCTKSYs, Zd = info.TrainInCCTKSYe;
        String[] qszd = zzcx.getTrainSEinfo(Qs, Zd);
        qszdDJinfo[0] = qszd[0];
        qszdDJinfo[1] = qszd[1];
        qszdDJinfo[2] = lcdjj;
        // Flag is "1" when TrainSFKT is true and "0" otherwise.
        qszdDJinfo[3] = (info.TrainSFKT) ? "1" : "0";
        qszdDJinfo[4] = info.TrainName;
        return qszdDJinfo;
    }

}
