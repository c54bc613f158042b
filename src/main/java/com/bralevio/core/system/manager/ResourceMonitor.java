/*
 * Samples this node's load on each timer cycle and publishes it as a ResourceStatus. update runs
 * updateResourceStatus, which reads CPU usage and screen saver state from the native module and
 * sums network bit rates across all stream performers. It pushes these samples into fixed-size
 * ring buffers to get a CPU moving average and standard deviations, then fires a resource status
 * event and a screen saver event. The buffers and their indices are shared state rebuilt by
 * resetResourceStatus at construction and on every property update, so a property change discards
 * all collected history.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.event.ResourceStatusEvent;
import com.bralevio.api.event.ScreenSaverStatusEvent;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.CycleTimer;
import com.bralevio.api.util.CycleTimerListener;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.system.jni.JniNativeModule;
import com.bralevio.protocol.ResourceStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceMonitor implements PropertyUpdateListener, CycleTimerListener {

    /**
     * Created once and updated in place each cycle; getStatus and the fired event both hand out
     * this same instance rather than a snapshot.
     */
    private ResourceStatus resStat = null;

    // ---- Whether the resource status is logged to file
    private boolean isStatLogged = false;

    // ---- Total outgoing and incoming bit rate, respectively [bps]
    private int totalOutBitRate = 0;
    private int totalInBitRate = 0;
    // ---- Temporary collection to prevent duplicate count
    private HashSet<String> hsRcvRate = null;

    // ---- CPU usage raw values (in percent) and its moving average
    private double[] cpuRawVals = null;
    /**
     * Next write slot in cpuRawVals; it wraps to 0 at the array length.
     */
    private int cpuRawIndex = 0;
    /**
     * Count of filled slots, growing by one per sample until it equals the array length, then
     * staying there.
     */
    private int cpuMAWidth = 0;

    // ---- Standard deviation of the CPU moving average
    private double[] cpuMAVals = null;
    /**
     * cpuMAVals is a second ring buffer holding moving-average results, so the CPU deviation
     * measures how much the smoothed value varies, not the raw readings.
     */
    private int cpuMAIndex = 0;
    private int cpuSDWidth = 0;

    // ---- Outgoing bit rate [Mbps] and the standard deviation
    private double[] outBitRates = null;
    /**
     * outBitRates holds values in Mbps, unlike totalOutBitRate, so the deviation computed from it
     * is in Mbps too.
     */
    private int outIndex = 0;
    private int outSDWidth = 0;

    // ---- Incoming bit rate [Mbps] and the standard deviation
    private double[] inBitRates = null;
    private int inIndex = 0;
    private int inSDWidth = 0;

    // ---- Whether the screen saver is active or not
    private boolean isScreenSaverActive = false;


    public ResourceMonitor() {
        SystemProperty sp = SystemProperty.getCurrentProperty();

        this.resStat = new ResourceStatus();
        // The node id is set only here; resetResourceStatus does not touch it.
        resStat.setNodeIdAsString(sp.getNodeIdAsString());

        this.totalOutBitRate = 0;
        this.totalInBitRate = 0;
        this.hsRcvRate = new HashSet<String>();

        // Allocates the ring buffers, which must exist before the first update or the sample
        // arrays would still be null.
        resetResourceStatus();

        // Registered after all state exists, so each later property change reallocates the buffers
        // through propertyUpdate.
        sp.addPropertyUpdateListener(this);
    }

    public synchronized ResourceStatus getStatus() {
        return this.resStat;
    }

    ////////// Methods implementing PropertyUpdateListener //////////////////////

    @Override
    public void propertyUpdate(SystemProperty sp) {
        // Window sizes come from the new properties; all samples so far are dropped and the
        // deviations report -1 again until the buffers refill.
        resetResourceStatus();
    }

    ////////// Methods implementing CycleTimerListener //////////////////////////
    @Override
    public void update(CycleTimer cycTimer) {
        // Refreshed first so both events carry this cycle's values.
        updateResourceStatus();

        MfsNode mfs = MfsNode.getInstance();
        ResourceStatusEvent rsEv = new ResourceStatusEvent(this.resStat);
        mfs.fireSystemEvent(rsEv);

        // ---- Raise screen saver status event
        ScreenSaverStatusEvent ssEv = new ScreenSaverStatusEvent(this.isScreenSaverActive);
        mfs.fireSystemEvent(ssEv);
    }

    ////////// Private methods //////////////////////////////////////////////////
    private double calcMovingAverage(double rawVal) {
        double ma = 0;

        // Stores the sample at the ring position, then averages the first cpuMAWidth slots: before
        // the buffer fills these are exactly the samples so far, afterwards the whole buffer. With
        // 4 slots, samples 10 and 30 give width 2 and average 20; a fifth sample overwrites the
        // oldest slot and all 4 are averaged.
        this.cpuRawVals[this.cpuRawIndex++] = rawVal;
        if (this.cpuRawIndex >= this.cpuRawVals.length) {
            this.cpuRawIndex = 0;
        }
        if (this.cpuMAWidth < this.cpuRawVals.length) {
            this.cpuMAWidth++;
        }
        for (int i = 0; i < this.cpuMAWidth; i++) {
            ma += this.cpuRawVals[i];
        }
        ma /= this.cpuMAWidth;

        // A negative raw reading can pull the average below zero; it is clamped to 0.
        if (ma < 0.0) {
            ma = 0.0;
        }

        return ma;
    }

    private double calcCPUStdDev(double ma) {
        // -1 means not enough samples yet.
        double sd = -1;

        this.cpuMAVals[this.cpuMAIndex++] = ma;
        if (this.cpuMAIndex >= this.cpuMAVals.length) {
            this.cpuMAIndex = 0;
        }
        // With N slots the first N calls only fill the buffer and return -1; from call N+1 on the
        // deviation is computed over all N values.
        if (this.cpuSDWidth < this.cpuMAVals.length) {
            ++this.cpuSDWidth;
        }
        else {
            sd = calcStdDev(this.cpuMAVals,this.cpuSDWidth);
        }

        return sd;
    }

    private double calcRcvStdDev(double rate) {
        double sd = -1;

        // Converts bps to Mbps before storing, e.g. 2,500,000 becomes 2.5; the warm-up rule is the
        // same as in calcCPUStdDev.
        this.inBitRates[this.inIndex++] = rate / 1e6;
        if (this.inIndex >= this.inBitRates.length) {
            this.inIndex = 0;
        }
        if (this.inSDWidth < this.inBitRates.length) {
            ++this.inSDWidth;
        }
        else {
            sd = calcStdDev(this.inBitRates,this.inSDWidth);
        }

        return sd;
    }

    private double calcSndStdDev(double rate) {
        double sd = -1;

        // Same ring buffer scheme as calcRcvStdDev, applied to the outgoing total.
        this.outBitRates[this.outIndex++] = rate / 1e6;
        if (this.outIndex >= this.outBitRates.length) {
            this.outIndex = 0;
        }
        if (this.outSDWidth < this.outBitRates.length) {
            ++this.outSDWidth;
        }
        else {
            sd = calcStdDev(this.outBitRates,this.outSDWidth);
        }

        return sd;
    }

    private double calcStdDev(double[] vals,int width) {
        double sd = 0;

        double r = 0;
        double rr = 0;
        for (int i = 0; i < width; i++) {
            r += vals[i];
            rr += vals[i] * vals[i];
        }
        // Population deviation as mean of squares minus square of mean: values 1, 2, 3 give rAve
        // 2, rrAve 14/3, variance 2/3 and deviation about 0.816.
        double rAve = r / width;
        double rrAve = rr / width;
        // Math.max stops rounding error from giving a tiny negative variance and so a NaN square
        // root.
        sd = Math.sqrt(Math.max(0.0, rrAve - Math.pow(rAve,2.0)));

        return sd;
    }

    private void refreshTotalBitRate() {
        this.totalOutBitRate = 0;
        this.totalInBitRate = 0;
        // The set is cleared on each refresh and shared across all performers, so each incoming
        // stream name is counted once per cycle even if several performers read it; outgoing rates
        // get no such check.
        this.hsRcvRate.clear();

        List<StreamPerformer> lsPfmr = StreamPerformer.getStreamPerformerList();
        for (StreamPerformer pfmr : lsPfmr) {
            this.totalOutBitRate += getOutgoingBitRate(pfmr);
            this.totalInBitRate += getIncomingBitRate(pfmr,this.hsRcvRate);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private int getOutgoingBitRate(StreamPerformer pfmr) {
        // ---- Initialize local variables
        int sndRate = 0;

        // ---- Iterate all network output of the performer
        SegmentIo segIo = pfmr.getSegmentIo();
        List<IoParam> outputPrmList = segIo.getOutputParamList();
        for (IoParam outMap : outputPrmList) {
            // **** Skip non-Network type
            IoType outType = outMap.getIoType();
            // Only network outputs are summed; other IO types are skipped.
            if (outType != IoType.NETWORK) {
                continue;
            }

            String ioName = outMap.getStreamName();

            PerformerController pfmrCtlr = pfmr.getPerformerController();
            // A missing controller or a non-positive rate adds nothing.
            if (pfmrCtlr != null) {
                int rate = pfmrCtlr.getOutgoingBitRate(ioName);
                if (rate > 0) {
                    sndRate += rate;
                }
            }
        }

        return sndRate;
    }

    ////////////////////////////////////////////////////////////////////////////
    private int getIncomingBitRate(StreamPerformer pfmr, Set<String> setIoName) {
        // ---- Initialize local variables
        int rcvRate = 0;

        // ---- Iterate all network inputs of the performer
        SegmentIo segIo = pfmr.getSegmentIo();
        List<IoParam> inputPrmList = segIo.getInputParamList();
        for (IoParam inPrm : inputPrmList) {
            // **** Skip non-Network type
            IoType inType = inPrm.getIoType();
            if (inType != IoType.NETWORK) {
                continue;
            }

            String ioName = inPrm.getStreamName();
            // This stream name was already handled earlier in this cycle, possibly by another
            // performer.
            if (setIoName.contains(ioName)) {
                continue;
            }

            PerformerController pfmrCtlr = pfmr.getPerformerController();
            if (pfmrCtlr != null) {
                int rate = pfmrCtlr.getIncomingBitRate(ioName);
                if (rate > 0) {
                    rcvRate += rate;
                }
            }

            // Recorded even when no rate was added, so a later performer with the same stream name
            // also skips it.
            setIoName.add(ioName);
        }

        return rcvRate;
    }

    ////////////////////////////////////////////////////////////////////////////
    private void resetResourceStatus() {
        SystemProperty sp = SystemProperty.getCurrentProperty();

        // Re-read on every reset, so toggling the logging property takes effect without a restart.
        this.isStatLogged = sp.isSysLogResourceStatus();

        // Moving-average window size; the three deviation buffers below share the separate SD
        // sample count.
        this.cpuRawVals = new double[sp.getSysNumOfMaSamples()];
        this.cpuRawIndex = 0;
        this.cpuMAWidth = 0;

        this.cpuMAVals = new double[sp.getSysNumOfSdSamples()];
        this.cpuMAIndex = 0;
        this.cpuSDWidth = 0;

        this.inBitRates = new double[sp.getSysNumOfSdSamples()];
        this.inIndex = 0;
        this.inSDWidth = 0;

        this.outBitRates = new double[sp.getSysNumOfSdSamples()];
        this.outIndex = 0;
        this.outSDWidth = 0;

        // Reported as inactive until the next cycle reads the real state.
        this.isScreenSaverActive = false;
    }

    ////////////////////////////////////////////////////////////////////////////
    private void updateResourceStatus() {
        // These defaults are reported when the native module is absent: CPU values stay 0
        // (deviation 0, not -1), the screen saver counts as off, and the CPU buffers do not
        // advance.
        double cpuRawRate = 0;
        double cpuAverage = 0;
        double cpuStdDev = 0;
        boolean isSsRunning = false;

        JniNativeModule nativeMod = JniNativeModule.getInstance();
        if (nativeMod != null) {
            cpuRawRate = nativeMod.getCpuRate();
            cpuAverage = calcMovingAverage(cpuRawRate);
            cpuStdDev = calcCPUStdDev(cpuAverage);

            isSsRunning = nativeMod.isScreenSaverRunning();
        }

        // Bit rates are sampled every cycle whether or not the native module exists.
        this.refreshTotalBitRate();
        double inStdDev = calcRcvStdDev(this.totalInBitRate);
        double outStdDev = calcSndStdDev(this.totalOutBitRate);

        this.resStat.setCpuUsage(cpuRawRate);
        this.resStat.setCpuAverage(cpuAverage);
        this.resStat.setCpuStandardDeviation(cpuStdDev);
        // Totals stay in bps here, while the deviations set beside them are in Mbps.
        this.resStat.setIncomingBitRate(this.totalInBitRate);
        this.resStat.setIncomingStandardDeviation(inStdDev);
        this.resStat.setOutgoingBitRate(this.totalOutBitRate);
        this.resStat.setOutgoingStandardDeviation(outStdDev);

        // Kept for update, which fires the screen saver event after this method returns.
        this.isScreenSaverActive = isSsRunning;

        ConnectionManager conMgr = ConnectionManager.getInstance();
        this.resStat.setNumberOfMessageConnections(conMgr.getNumberOfMessageConnections());
        this.resStat.setNumberOfStreamConnections(getNumberOfStreamConnections());

        if (this.isStatLogged) {
            Log.messageToFile(this.resStat.getResourceStatusLine());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private int getNumberOfStreamConnections() {
        // ---- Initialize local variables
        int numStmCons = 0;

        // Sums upper and lower performer counts over every StreamPerformer in the comm object map;
        // other CommObject types add nothing.
        CommObjectMap coMap = CommObjectMap.getInstance();
        CommObject[] comObjs = coMap.getCommObjectArray();
        for (CommObject comObj : comObjs) {
            if (comObj instanceof StreamPerformer) {
                StreamPerformer pfmr = (StreamPerformer) comObj;

                int numUppers = pfmr.getNumberOfUpperPerformers();
                int numLowers = pfmr.getNumberOfLowerPerformers();
                numStmCons += numUppers;
                numStmCons += numLowers;
            }
        }

        return numStmCons;
    }
}
