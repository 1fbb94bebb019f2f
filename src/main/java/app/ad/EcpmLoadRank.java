/*
 * Ranks a loaded ad for the ReferenceCallback base by the whole-number part of its pre-eCPM
 * string, giving 0 when the info is missing or unparsable.
 */
package app.ad;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;

public class EcpmLoadRank extends ReferenceCallback<TTLoadBase> {

    public EcpmLoadRank(TTLoadBase adLoadBase) {
        super(adLoadBase);
    }
    @Override
    public int computeValue(TTLoadBase value) {
        GMAdEcpmInfo ecpmInfo = value.getShowEcpm();
        if (ecpmInfo == null) return 0;
        try {
            // The value is truncated toward zero, so "12.7" gives 12.
            return (int) Float.parseFloat(ecpmInfo.getPreEcpm());
        } catch (Exception e) {
            return 0;
        }
    }
}
