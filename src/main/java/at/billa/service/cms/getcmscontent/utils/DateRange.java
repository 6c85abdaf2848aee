package at.billa.service.cms.getcmscontent.utils;

import java.util.Date;

/**
 * The visibility period of a CMS item; either end may be missing.
 */
public class DateRange {

    public final Date start;
    public final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Both ends are known and the start is not after the end.
     */
    public boolean isValid() {
        return start != null && end != null && !start.after(end);
    }

    /**
     * Now lies within the period, both ends included.
     */
    public boolean isNowInRange() {
        Date now = new Date();
        return isValid() && !now.before(start) && !now.after(end);
    }
}
