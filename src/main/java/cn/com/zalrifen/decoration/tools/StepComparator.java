/*
 * Orders `RecentContact` entries by their last-contact time, newest first, for use with
 * `Collections.sort` and similar. Times are parsed as "yyyy-MM-dd HH:mm:ss", and entries whose
 * time fails to parse go after all parsed ones.
 */
package cn.com.zalrifen.decoration.tools;

import cn.com.zalrifen.decoration.domain.RecentContact;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class StepComparator implements Comparator<RecentContact> {

    @Override
    public int compare(RecentContact lhs, RecentContact rhs) {
        String lhstime=lhs.getLastTime();
        String rhstime=rhs.getLastTime();
        Date lhsacceptTime=getStringToDate(lhstime);
        Date rhsacceptTime=getStringToDate(rhstime);
        if (lhsacceptTime!=null && rhsacceptTime!=null) {
            // Comparing right against left gives descending order; for example, 2020-01-02 sorts
            // before 2020-01-01.
            return rhsacceptTime.compareTo(lhsacceptTime);
        }
        // A time that cannot be read sorts after every readable one.
        return (lhsacceptTime==null?1:0)-(rhsacceptTime==null?1:0);
    }
    public Date getStringToDate(String time) { //时间的格式是 yyyy-MM-dd HH:mm:ss
        // A new formatter per call avoids sharing `SimpleDateFormat`, which is not thread-safe.
        // Text that does not match the pattern yields null through the catch.
        SimpleDateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try{
            date = formatter.parse(time);
        }catch(ParseException e){
            e.printStackTrace();
        }
        return date;
    }
}
