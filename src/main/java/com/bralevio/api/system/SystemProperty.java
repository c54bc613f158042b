/*
 * Holds the node's configuration as typed parameters stored as text in a ParamMap, plus arrays of
 * relay servers, shared and source nodes, mixer and encoder formats, and filter names. The static
 * initializer runs first: it picks the settings folder, looks up this host's name and address, and
 * builds PARAM_ATTRS, the table of key, type, default text and changeable flag. defaultSetup
 * copies that table into the map. getCurrentProperty loads one shared instance from a JSON file,
 * or builds and saves defaults when no file can be read. Callers change values through the typed
 * setters, then call applyUpdates, which saves the file and notifies registered listeners;
 * isUpdated compares only the parameters marked not changeable against another instance.
 */
package com.bralevio.api.system;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.stream.WmvFormat;
import com.bralevio.api.util.LocalId;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.api.util.ParamMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every typed getter and setter below reads or writes one fixed key in paramMap, and each key must
 * be spelled exactly as in PARAM_ATTRS. The format, array and node-id values are plain fields and
 * are kept outside the map.
 */
public class SystemProperty {
    /**
     * These strings start with a separator because they are appended straight to folder names;
     * the separator is the platform's own.
     */
    private final static String DEF_USER_FOLDER_UNDER_HOME = "\\AppData\\Local\\MidField".replace('\\', File.separatorChar);
    /**
     * Appended to the current directory when the folder under the home directory cannot be used or
     * created. Being declared above the static block, it already holds its value when that block
     * calls setUserFolderUnderHome.
     */
    private final static String DEF_USER_DATA_FOLDER_NAME = File.separator + "SettingFiles";
    /**
     * Appended to whichever user folder is chosen to form sysPropFileName, the JSON file read by
     * load and written by load and applyUpdates.
     */
    private final static String STR_SYS_PROP_FILE_NAME = File.separator + "SystemProperty.json";
    /**
     * Joined to the current directory in the static block to form the default log file path stored
     * under mfsSysLogFile.
     */
    private final static String STR_LOG_FILE_NAME = File.separator + "Log.txt";

    /**
     * The six default ports below are kept as text because PARAM_ATTRS defaults are strings;
     * defaultSetup writes them into the map unparsed.
     */
    private final static String DEF_MSG_PORT_NUM = "60200";
    private final static String DEF_STM_PORT_NUM = "60201";
    private final static String DEF_CMD_PORT_NUM = "60202";
    private final static String DEF_MIXOUT_VID_PORT_NUM = "60203";
    private final static String DEF_MIXOUT_AUD_PORT_NUM = "60204";
    private final static String DEF_EXT_PORT_NUM = "60205";

    /**
     * Default LDAP search bases for the mfsSysBaseDnForUsers and mfsSysBaseDnForStudios entries;
     * they use a placeholder domain until changed.
     */
    private final static String DEF_BASE_DN_FOR_USERS = "ou=People,dc=my-domain,dc=com";
    private final static String DEF_BASE_DN_FOR_STUDIOS = "ou=MeetingStudio,dc=my-domain,dc=com";

    /**
     * Default text for mfsDecMpeg2FilterName, which setDecMpeg2FilterName can replace.
     */
    private final static String DEF_MPEG2_DECODER = "Microsoft DTV-DVD Video Decoder";

    /**
     * Not final, unlike its neighbours, and assigned once in the static block from user.dir, so it
     * is fixed to the directory the process started in.
     */
    private static String DEF_LOG_FILE_NAME;

    /**
     * Filled from the local host lookup in the static block; it stays the empty string if that
     * lookup fails. getNodeName returns it for every instance.
     */
    private final static String NODE_NAME;
    private final static String DEF_SYS_LOCAL_IP_ADDR;
    /**
     * Seeds the default of mfsStmSrcDesc with the host name, so the same empty-string fallback
     * applies.
     */
    private final static String DEF_SRC_DESC;

    /**
     * Label text read from Messages in the static block and used as the name of the single default
     * relay server entry.
     */
    private final static String STR_LOCAL_SES_SERVER_WO_RELAY;
    /**
     * Built from the label and the local address. It is the sole element of DEF_RELAY_SERVERS.
     */
    private final static RelayServerInfo LOCAL_RELAY_SERVER_INFO;
    private final static RelayServerInfo[] DEF_RELAY_SERVERS;
    /**
     * Both default node arrays are created empty, so a default setup lists no shared or source
     * nodes.
     */
    private final static SharedNodeInfo[] DEF_SHARED_NODES;
    private final static SourceNodeInfo[] DEF_SOURCE_NODES;

    /**
     * Ten fixed WMV encoder presets that defaultSetup assigns to wmvFormatArray.
     */
    private final static WmvFormat[] DEF_FMT_WMV_FORMATS;

    /**
     * Three source filter names that defaultSetup assigns to sourceFilterNameArray; the video and
     * audio encoder name lists start empty instead.
     */
    private final static String[] DEF_SRC_DS_FILTERS;

    /**
     * Chooses which check method isUpdated uses to compare an entry between two instances.
     */
    enum ParamType { TYPE_BOOLEAN, TYPE_DOUBLE, TYPE_INTEGER, TYPE_STRING };

    /**
     * One row of the parameter table. param is the map key, defVal is the default written as text,
     * and isChangeable decides whether isUpdated compares the entry; type selects the comparison.
     */
    private static class ParamAttr {
        String      param;
        ParamType   type;
        String      defVal;
        boolean     isChangeable;

        ParamAttr(String param, ParamType type, String defVal, boolean isChangeable) {
            this.param = param;
            this.type = type;
            this.defVal = defVal;
            this.isChangeable = isChangeable;
        }
    }

    /**
     * Built in the static block in a fixed order; defaultSetup writes the rows in that order and
     * isUpdated checks them in it. A new parameter needs a row here to receive a default and to
     * take part in the comparison.
     */
    private final static ParamAttr[] PARAM_ATTRS;

    static {
        // Runs before any other static step. It stores userFolderName and sysPropFileName, which
        // load later reads; those two fields are declared below without initializers, so this
        // assignment survives. Adding an initializer to them would overwrite the chosen path.
        setUserFolderUnderHome(DEF_USER_FOLDER_UNDER_HOME);

        // The log file path depends on the working directory at class load, not on the user folder
        // chosen just above.
        String curDir = System.getProperty("user.dir");
        DEF_LOG_FILE_NAME = curDir + STR_LOG_FILE_NAME;

        // These fallbacks are used when the host lookup fails: an empty node name and the all-zero
        // address.
        String nodeName = "";
        String ipAddr = "0.0.0.0";

        try {
            // Yields one address even on a multi-homed host; load later checks the stored address
            // against the full host list through verifyLocalIPAddress.
            InetAddress iaLocal = InetAddress.getLocalHost();
            nodeName = iaLocal.getHostName();
            ipAddr = iaLocal.getHostAddress();
        } catch (UnknownHostException ex) {
            // A failed lookup is logged but not rethrown, so class loading still finishes with the
            // fallback values.
            Log.error(ex);
        }

        // The finals are assigned after the try block so each is set exactly once, whether or not
        // the lookup succeeded.
        NODE_NAME = nodeName;
        DEF_SYS_LOCAL_IP_ADDR = ipAddr;
        DEF_SRC_DESC = nodeName;

        // The relay entry's label comes from Messages, so it must exist before the relay server
        // info below is built.
        STR_LOCAL_SES_SERVER_WO_RELAY = Messages.getString("SystemProperty.0");

        LOCAL_RELAY_SERVER_INFO = new RelayServerInfo(STR_LOCAL_SES_SERVER_WO_RELAY,
                                                      DEF_SYS_LOCAL_IP_ADDR, true, false);

        // Every default setup gets a reference to this same one-element array rather than a new
        // copy.
        DEF_RELAY_SERVERS = new RelayServerInfo[] { LOCAL_RELAY_SERVER_INFO };

        // Zero-length arrays, so callers can loop over them without a null check.
        DEF_SHARED_NODES = new SharedNodeInfo[0];

        DEF_SOURCE_NODES = new SourceNodeInfo[0];

        // The preset order here is the order defaultSetup hands to getEncWmvFormatArray callers.
        DEF_FMT_WMV_FORMATS = new WmvFormat[] {
                                                WmvFormat.WMV_VBR_Q072,
                                                WmvFormat.WMV_VBR_Q090,
                                                WmvFormat.WMV_VBR_Q100,
                                                WmvFormat.WMV_CBR_100K,
                                                WmvFormat.WMV_CBR_500K,
                                                WmvFormat.WMV_CBR_001M,
                                                WmvFormat.WMV_CBR_004M,
                                                WmvFormat.WMV_CBR_008M,
                                                WmvFormat.WMV_CBR_016M,
                                                WmvFormat.WMV_CBR_024M,
                                            };

        // Shared with defaultSetup like the other default arrays; the encoder name arrays are
        // created fresh there instead.
        DEF_SRC_DS_FILTERS = new String[] { "MF Desktop Image",
                                            "Experimental RGB Source",
                                            "Experimental PCM Source", };

        // Parameter table: key, type, default value and changeable flag
        PARAM_ATTRS = new ParamAttr[] {
            new ParamAttr("mfsSysMultimediaFramework", ParamType.TYPE_STRING, "DirectShow", false),

            new ParamAttr("mfsSysLocalIpAddr", ParamType.TYPE_STRING, DEF_SYS_LOCAL_IP_ADDR, false),
            new ParamAttr("mfsSysLocalScopeId", ParamType.TYPE_INTEGER, "0", false),
            new ParamAttr("mfsSysMsgPortNum", ParamType.TYPE_INTEGER, DEF_MSG_PORT_NUM, false),
            new ParamAttr("mfsSysToutResMsg", ParamType.TYPE_INTEGER, "4", true),
            new ParamAttr("mfsSysToutTcpCon", ParamType.TYPE_INTEGER, "8", true),
            new ParamAttr("mfsSysToutUserInfo", ParamType.TYPE_INTEGER, "120", true),
            new ParamAttr("mfsSysToutLdapRes", ParamType.TYPE_INTEGER, "12", true),
            new ParamAttr("mfsSysToutStmNode", ParamType.TYPE_INTEGER, "8", true),
            new ParamAttr("mfsSysToutIdleCon", ParamType.TYPE_INTEGER, "600", true),
            new ParamAttr("mfsSysKeepAliveMinInt", ParamType.TYPE_INTEGER, "240", true),
            new ParamAttr("mfsSysKeepAliveMaxInt", ParamType.TYPE_INTEGER, "540", true),

            new ParamAttr("mfsSysLdapServerUsed", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysLdapServerAddr", ParamType.TYPE_STRING, "", true),
            new ParamAttr("mfsSysLdapPortNum", ParamType.TYPE_INTEGER, "389", true),
            new ParamAttr("mfsSysBaseDnForUsers", ParamType.TYPE_STRING, DEF_BASE_DN_FOR_USERS, true),
            new ParamAttr("mfsSysBaseDnForStudios", ParamType.TYPE_STRING, DEF_BASE_DN_FOR_STUDIOS, true),
            new ParamAttr("mfsSysAuthenticationData", ParamType.TYPE_STRING, "", true),

            new ParamAttr("mfsSysVmixLimitApplied", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysVmixLimitWidth", ParamType.TYPE_INTEGER, "1280", true),
            new ParamAttr("mfsSysVmixLimitHeight", ParamType.TYPE_INTEGER, "720", true),
            new ParamAttr("mfsSysVmixMovingSpeed", ParamType.TYPE_DOUBLE, "0.2", true),
            new ParamAttr("mfsSysVmixMaxEosTime", ParamType.TYPE_INTEGER, "0", true),
            new ParamAttr("mfsSysVmixEosCountdown", ParamType.TYPE_BOOLEAN, "false", true),

            new ParamAttr("mfsSysMixAutoDelete", ParamType.TYPE_BOOLEAN, "true", true),
            new ParamAttr("mfsSysMixOutUsed", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysMixOutMapalAddr", ParamType.TYPE_STRING, "127.0.0.1", true),
            new ParamAttr("mfsSysMixOutVideoPort", ParamType.TYPE_INTEGER, DEF_MIXOUT_VID_PORT_NUM, true),
            new ParamAttr("mfsSysMixOutAudioPort", ParamType.TYPE_INTEGER, DEF_MIXOUT_AUD_PORT_NUM, true),
            new ParamAttr("mfsSysMixOutWithFormat", ParamType.TYPE_BOOLEAN, "true", true),
            new ParamAttr("mfsSysMixOutWithLength", ParamType.TYPE_BOOLEAN, "true", true),

            new ParamAttr("mfsSysRpcEnabled", ParamType.TYPE_BOOLEAN, "false", false),
            new ParamAttr("mfsSysRpcPortNum", ParamType.TYPE_INTEGER, DEF_CMD_PORT_NUM, false),
            new ParamAttr("mfsSysRpcIdleTime", ParamType.TYPE_INTEGER, "60", false),

            new ParamAttr("mfsSysLogFile", ParamType.TYPE_STRING, DEF_LOG_FILE_NAME, false),
            new ParamAttr("mfsSysIsLogFile", ParamType.TYPE_BOOLEAN, "false", false),
            new ParamAttr("mfsSysIsLogPktSummary", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysIsLogPktDetail", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysIsLogRepPkt", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysIsLogResStat", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysIsLogSysEvQueue", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSysIsLogDebug", ParamType.TYPE_BOOLEAN, "false", true),

            new ParamAttr("mfsSysNumMaSamples", ParamType.TYPE_INTEGER, "10", true),
            new ParamAttr("mfsSysNumSdSamples", ParamType.TYPE_INTEGER, "30", true),
            new ParamAttr("mfsSysSdToleranceVal", ParamType.TYPE_DOUBLE, "1.0", true),
            new ParamAttr("mfsSysMaxBitRateOnMon", ParamType.TYPE_INTEGER, "200000000", true),

            new ParamAttr("mfsSysIncludesLocalIo", ParamType.TYPE_BOOLEAN, "false", true),

            new ParamAttr("mfsSesIsPortalServer", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSesIsServer", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsSesIsSharedNode", ParamType.TYPE_BOOLEAN, "false", true),

            new ParamAttr("mfsStmSrcDesc", ParamType.TYPE_STRING, DEF_SRC_DESC, true),
            new ParamAttr("mfsStmPortNum", ParamType.TYPE_INTEGER, DEF_STM_PORT_NUM, false),

            new ParamAttr("mfsStmRcvRepMinInt", ParamType.TYPE_INTEGER, "10", true),
            new ParamAttr("mfsStmRcvRepMaxInt", ParamType.TYPE_INTEGER, "30", true),
            new ParamAttr("mfsStmSndTout", ParamType.TYPE_INTEGER, "60", true),
            new ParamAttr("mfsStmSktSndBuf", ParamType.TYPE_INTEGER, "240000", true),
            new ParamAttr("mfsStmSktRcvBuf", ParamType.TYPE_INTEGER, "960000", true),
            new ParamAttr("mfsStmTtl", ParamType.TYPE_INTEGER, "1", true),

            new ParamAttr("mfsStmVidPayloadSize", ParamType.TYPE_INTEGER, "1200", true),
            new ParamAttr("mfsStmVidPktQueueLen", ParamType.TYPE_DOUBLE, "4.0", true),
            new ParamAttr("mfsStmVidNumSamples", ParamType.TYPE_INTEGER, "2", true),

            new ParamAttr("mfsStmM2tsPktQueueLen", ParamType.TYPE_DOUBLE, "68.0", true),
            new ParamAttr("mfsStmM2tsNumSamples", ParamType.TYPE_INTEGER, "4", true),
            new ParamAttr("mfsStmM2tsAutoFlushUsed", ParamType.TYPE_BOOLEAN, "true", true),

            new ParamAttr("mfsStmAudPayloadSize", ParamType.TYPE_INTEGER, "1000", true),
            new ParamAttr("mfsStmAudPktQueueLen", ParamType.TYPE_DOUBLE, "2.0", true),
            new ParamAttr("mfsStmAudNumSamples", ParamType.TYPE_INTEGER, "2", true),

            new ParamAttr("mfsStmAudCapRate", ParamType.TYPE_DOUBLE, "25.0", true),
            new ParamAttr("mfsStmAudFileInRate", ParamType.TYPE_DOUBLE, "4.0", true),

            new ParamAttr("mfsStmAudAutoFlushUsed", ParamType.TYPE_BOOLEAN, "true", true),
            new ParamAttr("mfsStmAudFullnessBound", ParamType.TYPE_DOUBLE, "20.0", true),
            new ParamAttr("mfsStmAudOverTimes", ParamType.TYPE_INTEGER, "4", true),

            new ParamAttr("mfsStmMidiCapRate", ParamType.TYPE_DOUBLE, "20.0", true),
            new ParamAttr("mfsStmMidiDataBuf", ParamType.TYPE_INTEGER, "1024", true),
            new ParamAttr("mfsStmMidiNumDataBufs", ParamType.TYPE_INTEGER, "16", true),

            new ParamAttr("mfsStmMidiPayloadSize", ParamType.TYPE_INTEGER, "1024", true),
            new ParamAttr("mfsStmMidiPktQueueLen", ParamType.TYPE_DOUBLE, "4.0", true),
            new ParamAttr("mfsStmMidiPlayoutDelay", ParamType.TYPE_INTEGER, "50", true),

            new ParamAttr("mfsStmExtConUsed", ParamType.TYPE_BOOLEAN, "false", false),
            new ParamAttr("mfsStmExtConAddr", ParamType.TYPE_STRING, "127.0.0.1", false),
            new ParamAttr("mfsStmExtConPortNum", ParamType.TYPE_INTEGER, DEF_EXT_PORT_NUM, false),

            new ParamAttr("mfsStmExtDvsdNumSamples", ParamType.TYPE_INTEGER, "8", true),
            new ParamAttr("mfsStmExtM2tsNumSamples", ParamType.TYPE_INTEGER, "64", true),
            new ParamAttr("mfsStmExtM2tsVidType", ParamType.TYPE_INTEGER, "2", true),
            new ParamAttr("mfsStmExtM2tsVidPid", ParamType.TYPE_INTEGER, "2064", true),
            new ParamAttr("mfsStmExtM2tsAudType", ParamType.TYPE_INTEGER, "3", true),
            new ParamAttr("mfsStmExtM2tsAudPid", ParamType.TYPE_INTEGER, "2068", true),

            new ParamAttr("mfsDecWmvDxvaEnabled", ParamType.TYPE_BOOLEAN, "false", true),
            new ParamAttr("mfsDecMpeg2FilterName", ParamType.TYPE_STRING, DEF_MPEG2_DECODER, true),
            new ParamAttr("mfsDecMpeg2DeintMode", ParamType.TYPE_STRING, "0", true),
        };
    };  // of static{}

    /**
     * Holds every table parameter as text, plus mfsSysLocalIpAddrWoSid, which only
     * resetLocalIPAddress writes. It is created in the constructor and cleared and refilled by
     * defaultSetup.
     */
    private ParamMap paramMap;

    /**
     * Kept across defaultSetup once set. load assigns a random one for a new file, and
     * setNodeIdAsString can replace it.
     */
    private UUID localNodeId;

    /**
     * After defaultSetup these three refer to the static default arrays; the setters swap in
     * whatever array the caller passes.
     */
    private RelayServerInfo[]    relayServerInfoArray;
    private SharedNodeInfo[]     sharedNodeInfoArray;
    private SourceNodeInfo[]     sourceNodeInfoArray;

    /**
     * Mixer formats start from MixerSourceManager's defaults. They are fields, not map entries, so
     * isUpdated never compares them.
     */
    private VideoFormat   videoMixerFormat;
    private AudioFormat   audioMixerFormat;
    private WmvFormat[]   wmvFormatArray;

    /**
     * Filter and encoder name lists returned and replaced whole through the getExt and setExt
     * methods.
     */
    private String[]                    sourceFilterNameArray;
    private String[]                    videoEncoderFilterNameArray;
    private String[]                    audioEncoderFilterNameArray;

    /**
     * Created in the constructor and guarded by synchronizing on the list itself. transient, so
     * Java serialization skips it.
     */
    private transient List<PropertyUpdateListener>  lsPropUpdListener;

    /**
     * Set only through setUserFolder, including the call the static block makes at class load.
     */
    private static String userFolderName;
    /**
     * Always userFolderName plus the settings file suffix. load reads it and load and applyUpdates
     * write to it.
     */
    private static String sysPropFileName;

    /**
     * The instance behind getCurrentProperty. It stays null until that method first runs load, and
     * applyUpdates saves it.
     */
    private static SystemProperty curProp = null;
    /**
     * Built on the first call to getDefaultProperty and reused afterwards.
     */
    private static SystemProperty defProp = null;


    //
    // Static Methods
    //
        public static void setUserFolderUnderHome(@SuppressWarnings("hiding") String underHome) {
            // The suffix is appended directly, so it must begin with a separator. With the default
            // it gives "<home>\AppData\Local\MidField" on Windows.
            String userHome = System.getProperty("user.home");
            // For example, with user.home "/home/u" and '/' as separator, the default suffix gives
            // "/home/u/AppData/Local/" followed by its last folder name.
            String folderName = userHome + underHome;

            // Fall back to a folder under the current directory, then to the current directory itself
            boolean isOk = checkFolderAvailability(folderName);
            // First fallback is the settings folder under the working directory. If that cannot be
            // created either, the working directory itself is used without a check.
            if ( !isOk ) {
                String curDir = System.getProperty("user.dir");
                folderName = curDir + DEF_USER_DATA_FOLDER_NAME;
                isOk = checkFolderAvailability(folderName);
                if ( !isOk ) {
                    folderName = curDir;
                }
            }

            // The chosen folder also fixes where the settings JSON file lives.
            setUserFolder(folderName);
        }

        /**
         * Takes the folder as given, with no existence check, and recomputes the settings file
         * path from it. Calling it after getCurrentProperty has loaded changes only where later
         * saves go.
         */
        public static void setUserFolder(String folderName) {
            userFolderName = folderName;
            sysPropFileName = userFolderName + STR_SYS_PROP_FILE_NAME;
        }


        /**
         * Returns a new instance on every call, with a fresh random node id and default values. It
         * never touches the cached default or current instances or the file.
         */
        public static SystemProperty newInstance() {
            SystemProperty prop = new SystemProperty();
            prop.defaultSetup();
            return prop;
        }


        /**
         * Built lazily on first use and then cached. Callers that change it change what every
         * later caller sees, so newInstance suits a throwaway copy.
         */
        public static SystemProperty getDefaultProperty() {
            if ( defProp == null ) {
                defProp = new SystemProperty();
                defProp.defaultSetup();
            }
            return defProp;
        }

        /**
         * The first call reads the settings file through load, and every later call returns that
         * same object. Changes made through setters stay in memory until applyUpdates saves them.
         */
        public static SystemProperty getCurrentProperty() {
            if ( curProp == null ) {
                curProp = load();
            }
            return curProp;
        }

        /**
         * Acts on the instance held by getCurrentProperty, so that must have run first. Saving
         * comes before notification; if the save throws, the exception propagates and no listener
         * is told.
         */
        public static void applyUpdates() throws FileNotFoundException, IOException {
            ObjectIo.saveAsJson(sysPropFileName, curProp);
            curProp.firePropertyUpdateEvent();
        }

        /**
         * Returns the folder picked by the most recent setUserFolder call.
         */
        public static String getUserFolderName() { return userFolderName; }

    //
    // Private/Protected Methods
    //

        private static boolean checkFolderAvailability(String folderName) {
            // Returns true as soon as the path exists. Otherwise it tries to create it with all
            // missing parent folders and reports whether that succeeded.
            boolean isOk = true;
            File folder = new File(folderName);
            if ( folder.exists() ) {
                return isOk;
            }

            isOk = folder.mkdirs();
            if ( isOk ) {
                return isOk;
            }

            isOk = false;
            return isOk;
        }

        /**
         * Returns an instance in every case: one read from the settings file, or a default one
         * when no file is present or reading fails.
         */
        private static SystemProperty load() {
            SystemProperty sp = null;

            File file = new File(sysPropFileName);
            // Only a regular file is read; a missing path or a folder falls through to the
            // defaults below.
            if ( file.isFile() ) {
                try {
                    // If parsing throws, the catch leaves sp null, so the default branch below
                    // creates and saves a new file in its place.
                    sp = ObjectIo.loadAsJson(sysPropFileName, SystemProperty.class);

                    // A file copied from another machine may name an address this host lacks. In
                    // that case a local one is chosen and stored instead.
                    boolean isOk = sp.verifyLocalIPAddress();
                    if ( !isOk ) {
                        sp.resetAvailableLocalIPAddress();
                    }
                } catch (Exception ex) {
                    Log.error(ex);
                }
            }


            // No usable settings file: create defaults and save them
            if ( sp == null ) {
                sp = new SystemProperty();
                // The id is assigned before defaultSetup, which keeps any id that is already set,
                // so a new settings file gets exactly one random node id.
                sp.localNodeId = UUID.randomUUID();
                sp.defaultSetup();

                try {
                    // A failed save is only logged; the defaults are still returned and used for
                    // this run, and the next start tries again.
                    ObjectIo.saveAsJson(sysPropFileName, sp);
                } catch (Exception ex) {
                    Log.error(ex);
                }
            }

            return sp;
        }

        /**
         * Resets every table parameter to its default. An existing node id is kept, and a missing
         * one is replaced with a random id.
         */
        public void defaultSetup() { 
            if ( localNodeId == null ) {
                localNodeId = UUID.randomUUID();
            }
            // The map is cleared first, so keys absent from the table, such as the address without
            // its scope id, are dropped and rebuilt by the last step.
            paramMap.clearAllParameters();
            for (ParamAttr pa: PARAM_ATTRS) {
                setString(pa.param, pa.defVal);
            }

            // The static default arrays are assigned, not copied; every instance set up this way
            // shares them with the others.
            relayServerInfoArray = DEF_RELAY_SERVERS;
            sharedNodeInfoArray = DEF_SHARED_NODES;
            sourceNodeInfoArray = DEF_SOURCE_NODES;

            videoMixerFormat = MixerSourceManager.DEFAULT_VIDEO_MIXER_FORMAT;
            audioMixerFormat = MixerSourceManager.DEFAULT_AUDIO_MIXER_FORMAT;
            wmvFormatArray = DEF_FMT_WMV_FORMATS;

            sourceFilterNameArray = DEF_SRC_DS_FILTERS;
            videoEncoderFilterNameArray = new String[0];
            audioEncoderFilterNameArray = new String[0];

            // This must come after the table loop because it derives mfsSysLocalIpAddrWoSid and
            // the scope id from the address. The scope id it finds replaces the table's default of
            // "0".
            resetLocalIPAddress(DEF_SYS_LOCAL_IP_ADDR);
        }

        // Checks whether any parameter that is not changeable differs from the target
        public boolean isUpdated(SystemProperty target) {
            // Returns true at the first differing entry. For example, if only mfsStmPortNum
            // differs it returns true, while a change to changeable entries alone, such as
            // mfsSysToutResMsg, gives false.
            boolean isUpdated = false;

            for (ParamAttr pa: PARAM_ATTRS) {
                // Entries marked changeable are skipped. Only the fixed ones, such as ports, the
                // local address, the RPC settings and the log file, are compared.
                if ( !pa.isChangeable ) {
                    switch(pa.type) {
                    case TYPE_BOOLEAN:
                        isUpdated = checkBoolean(target, pa.param);
                        break;
                    case TYPE_DOUBLE:
                        isUpdated = checkDouble(target, pa.param);
                        break;
                    case TYPE_INTEGER:
                        isUpdated = checkInteger(target, pa.param);
                        break;
                    case TYPE_STRING:
                        isUpdated = checkString(target, pa.param);
                        break;
                    } // of switch(pa.type)

                    // Stopping early means later rows are not examined once a difference is found.
                    if ( isUpdated ) {
                        return isUpdated;
                    }
                }
            }
            return isUpdated;
        }

        /**
         * May be null on an instance whose id was never set; getNodeIdAsString turns that into a
         * null string.
         */
        public UUID getNodeId() { return localNodeId; }
        /**
         * Comes from the static host lookup, so it is the same for every instance and is not saved
         * per instance.
         */
        public String getNodeName() { return NODE_NAME; }

        /**
         * Each getter below parses the stored text through ParamMap using the type its row in the
         * table declares.
         */
        public String getSysMultimediaFramework() { return getString("mfsSysMultimediaFramework"); }

        /**
         * Returns the address as stored, which may include an IPv6 scope suffix such as "%3".
         */
        public String getSysLocalIpAddress() { return getString("mfsSysLocalIpAddr"); }

        public int getSysMessagePortNumber() { return getInteger("mfsSysMsgPortNum"); }
        public int getSysToutResponseMessage() { return getInteger("mfsSysToutResMsg"); }
        public int getSysToutTcpConnection() { return getInteger("mfsSysToutTcpCon"); }
        public int getSysToutUserInformation() { return getInteger("mfsSysToutUserInfo"); }
        public int getSysToutLdapResponse() { return getInteger("mfsSysToutLdapRes"); }
        public int getSysToutStreamPerformer() { return getInteger("mfsSysToutStmNode"); }
        public int getSysToutIdleConnection() { return getInteger("mfsSysToutIdleCon"); }
        public int getSysKeepAliveMinInterval() { return getInteger("mfsSysKeepAliveMinInt"); }
        public int getSysKeepAliveMaxInterval() { return getInteger("mfsSysKeepAliveMaxInt"); }

        public boolean isSysLdapServerUsed() { return getBoolean("mfsSysLdapServerUsed"); }
        public String getSysLdapServerAddress() { return getString("mfsSysLdapServerAddr"); }
        public int getSysLdapPortNumber() { return getInteger("mfsSysLdapPortNum"); }
        public String getSysBaseDnForUsers() { return getString("mfsSysBaseDnForUsers"); }
        public String getSysBaseDnForStudios() { return getString("mfsSysBaseDnForStudios"); }
        public String getSysAuthenticationData() { return getString("mfsSysAuthenticationData"); }

        /**
         * These two read fields directly and are unaffected by the map's contents.
         */
        public VideoFormat getSysVideoMixerFormat() { return videoMixerFormat; }
        public AudioFormat getSysAudioMixerFormat() { return audioMixerFormat; }
        public boolean isSysVidMixLimitApplied() { return getBoolean("mfsSysVmixLimitApplied"); }
        public int getSysVidMixLimitWidth() { return getInteger("mfsSysVmixLimitWidth"); }
        public int getSysVidMixLimitHeight() { return getInteger("mfsSysVmixLimitHeight"); }
        public double getSysVidMixMovingSpeed() { return getDouble("mfsSysVmixMovingSpeed"); }
        public int getSysVidMixMaxEosTime() { return getInteger("mfsSysVmixMaxEosTime"); }
        public boolean isSysVidMixEosCountdown() { return getBoolean("mfsSysVmixEosCountdown"); }

        public boolean isSysMixAutoDelete() { return getBoolean("mfsSysMixAutoDelete"); }
        public boolean isSysMixOutUsed() { return getBoolean("mfsSysMixOutUsed"); }
        public String getSysMixOutMapalAddress() { return getString("mfsSysMixOutMapalAddr"); }
        public int getSysMixOutVideoPortNumber() { return getInteger("mfsSysMixOutVideoPort"); }
        public int getSysMixOutAudioPortNumber() { return getInteger("mfsSysMixOutAudioPort"); }
        public boolean isSysMixOutWithFormatInfo() { return getBoolean("mfsSysMixOutWithFormat"); }
        public boolean isSysMixOutWithSampleLength() { return getBoolean("mfsSysMixOutWithLength"); }

        public boolean isSysRpcEnabled() { return getBoolean("mfsSysRpcEnabled"); }
        public int getSysRpcPortNumber() { return getInteger("mfsSysRpcPortNum"); }
        public int getSysRpcIdleTime() { return getInteger("mfsSysRpcIdleTime"); }

        public String getSysLogFileName() { return getString("mfsSysLogFile"); }
        public boolean isSysLogOutput() { return getBoolean("mfsSysIsLogFile"); }
        public boolean isSysLogMessagePacketSummary() { return getBoolean("mfsSysIsLogPktSummary"); }
        public boolean isSysLogMessagePacketDetail() { return getBoolean("mfsSysIsLogPktDetail"); }
        public boolean isSysLogReportPacket() { return getBoolean("mfsSysIsLogRepPkt"); }
        public boolean isSysLogResourceStatus() { return getBoolean("mfsSysIsLogResStat"); }
        public boolean isSysLogSystemEventQueue() { return getBoolean("mfsSysIsLogSysEvQueue"); }
        public boolean isSysLogDebug() { return getBoolean("mfsSysIsLogDebug"); }

        public int getSysNumOfMaSamples() { return getInteger("mfsSysNumMaSamples"); }
        public int getSysNumOfSdSamples() { return getInteger("mfsSysNumSdSamples"); }
        public double getSysSdToleranceValue() { return getDouble("mfsSysSdToleranceVal"); }
        public int getSysMaxBitrateOnMonitor() { return getInteger("mfsSysMaxBitRateOnMon"); }

        public boolean isSysIncludingLocalIo() { return getBoolean("mfsSysIncludesLocalIo"); }

        public boolean isSesPortalServer() { return getBoolean("mfsSesIsPortalServer"); }
        public boolean isRelayServer() { return getBoolean("mfsSesIsServer"); }
        public boolean isSesSharedNode() { return getBoolean("mfsSesIsSharedNode"); }

        /**
         * Returns the stored array itself, not a copy, so writing into its elements changes this
         * instance.
         */
        public RelayServerInfo[] getRelayServerInfoArray() { return relayServerInfoArray; }
        public SharedNodeInfo[] getSesSharedNodeInfoArray() { return sharedNodeInfoArray; }

        public SourceNodeInfo[] getStmSourceNodeInfoArray() { return sourceNodeInfoArray; }
        public String getStmSourceDescription() { return getString("mfsStmSrcDesc"); }
        public int getStmStreamPortNumber() { return getInteger("mfsStmPortNum"); }

        public int getStmReceiverReportMinInterval() { return getInteger("mfsStmRcvRepMinInt"); }
        public int getStmReceiverReportMaxInterval() { return getInteger("mfsStmRcvRepMaxInt"); }
        public int getStmSendTimeout() { return getInteger("mfsStmSndTout"); }
        public int getStmSocketSendBuffer() { return getInteger("mfsStmSktSndBuf"); }
        public int getStmSocketReceiveBuffer() { return getInteger("mfsStmSktRcvBuf"); }
        public int getStmStreamTtl() { return getInteger("mfsStmTtl"); }

        public int getStmVidPayloadSize() { return getInteger("mfsStmVidPayloadSize"); }
        public double getStmVidPacketQueueLength() { return getDouble("mfsStmVidPktQueueLen"); }
        public int getStmVidNumSamples() { return getInteger("mfsStmVidNumSamples"); }

        public double getStmM2tsPacketQueueLength() { return getDouble("mfsStmM2tsPktQueueLen"); }
        public int getStmM2tsNumSamples() { return getInteger("mfsStmM2tsNumSamples"); }
        public boolean isStmM2tsAutoFlushUsed() { return getBoolean("mfsStmM2tsAutoFlushUsed"); }

        public int getStmAudPayloadSize() { return getInteger("mfsStmAudPayloadSize"); }
        public double getStmAudPacketQueueLength() { return getDouble("mfsStmAudPktQueueLen"); }
        public int getStmAudNumSamples() { return getInteger("mfsStmAudNumSamples"); }

        public double getStmAudCaptureRate() { return getDouble("mfsStmAudCapRate"); }
        public double getStmAudFileInputRate() { return getDouble("mfsStmAudFileInRate"); }

        public boolean isStmAudAutoFlushUsed() { return getBoolean("mfsStmAudAutoFlushUsed"); }
        /**
         * Reads the key mfsStmAudFullnessBound, whose default is 20.0.
         */
        public double getStmAudUpperBound() { return getDouble("mfsStmAudFullnessBound"); }
        public int getStmAudOverTimes() { return getInteger("mfsStmAudOverTimes"); }

        public double getStmMidiCaptureRate() { return getDouble("mfsStmMidiCapRate"); }
        public int getStmMidiDataBuffer() { return getInteger("mfsStmMidiDataBuf"); }
        public int getStmMidiNumDataBuffers() { return getInteger("mfsStmMidiNumDataBufs"); }

        public int getStmMidiPayloadSize() { return getInteger("mfsStmMidiPayloadSize"); }
        public double getStmMidiPacketQueueLength() { return getDouble("mfsStmMidiPktQueueLen"); }
        public int getStmMidiPlayoutDelay() { return getInteger("mfsStmMidiPlayoutDelay"); }

        public boolean isStmExtConnectionUsed() { return getBoolean("mfsStmExtConUsed"); }
        public String getStmExtConnectionAddress() { return getString("mfsStmExtConAddr"); }
        public int getStmExtConnectionPortNumber() { return getInteger("mfsStmExtConPortNum"); }
        public int getStmExtDvsdNumSamples() { return getInteger("mfsStmExtDvsdNumSamples"); }
        public int getStmExtM2tsNumSamples() { return getInteger("mfsStmExtM2tsNumSamples"); }
        public int getStmExtM2tsVideoType() { return getInteger("mfsStmExtM2tsVidType"); }
        public int getStmExtM2tsVideoPid() { return getInteger("mfsStmExtM2tsVidPid"); }
        public int getStmExtM2tsAudioType() { return getInteger("mfsStmExtM2tsAudType"); }
        public int getStmExtM2tsAudioPid() { return getInteger("mfsStmExtM2tsAudPid"); }

        /**
         * Returns the preset array itself; after defaultSetup that is the shared
         * DEF_FMT_WMV_FORMATS.
         */
        public WmvFormat[] getEncWmvFormatArray() { return wmvFormatArray; }

        public boolean getDecWmvDxvaEnabled() { return getBoolean("mfsDecWmvDxvaEnabled"); }
        public String getDecMpeg2FilterName() { return getString("mfsDecMpeg2FilterName"); }
        public String getDecMpeg2DeintMode() { return getString("mfsDecMpeg2DeintMode"); }

        public String[] getExtSourceFilterNames() { return sourceFilterNameArray; }
        public String[] getExtVideoEncoderNames() { return videoEncoderFilterNameArray; }
        public String[] getExtAudioEncoderNames() { return audioEncoderFilterNameArray; }

        /**
         * Each typed setter below turns its value into text before storing it. For example
         * setSysVidMixMovingSpeed(0.2) stores "0.2" and setSysMixOutUsed(true) stores "true".
         */
        public void setSysMultimediaFramework(@SuppressWarnings("hiding") String s) { setString("mfsSysMultimediaFramework", s); }

        /**
         * Routed through resetLocalIPAddress rather than setString so that the address, the
         * address without its scope id and the scope id stay consistent.
         */
        public void setSysLocalIpAddress(@SuppressWarnings("hiding") String s) { resetLocalIPAddress(s); }

        public void setSysMessagePortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsSysMsgPortNum", i); }
        public void setSysToutResponseMessage(@SuppressWarnings("hiding") int i) { setInteger("mfsSysToutResMsg", i); }
        public void setSysToutTCPConnection(@SuppressWarnings("hiding") int i) { setInteger("mfsSysToutTcpCon", i); }
        public void setSysToutUserInformation(@SuppressWarnings("hiding") int i) { setInteger("mfsSysToutUserInfo", i); }
        public void setSysToutLdapResponse(@SuppressWarnings("hiding") int i) { setInteger("mfsSysToutLdapRes", i); }
        public void setSysToutStreamPerformer(@SuppressWarnings("hiding") int i) { setInteger("mfsSysToutStmNode", i); }
        public void setSysToutIdleConnection(@SuppressWarnings("hiding") int i) {setInteger("mfsSysToutIdleCon", i); }
        public void setSysKeepAliveMinInterval(@SuppressWarnings("hiding") int i) {setInteger("mfsSysKeepAliveMinInt", i); }
        public void setSysKeepAliveMaxInterval(@SuppressWarnings("hiding") int i) {setInteger("mfsSysKeepAliveMaxInt", i); }

        public void setSysLdapServerUsed(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysLdapServerUsed", b); }
        public void setSysLdapServerAddress(@SuppressWarnings("hiding") String s) { setString("mfsSysLdapServerAddr", s); }
        public void setSysLdapPortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsSysLdapPortNum", i); }
        public void setSysBaseDnForUsers(@SuppressWarnings("hiding") String s) { setString("mfsSysBaseDnForUsers", s); }
        public void setSysBaseDnForStudios(@SuppressWarnings("hiding") String s) { setString("mfsSysBaseDnForStudios", s); }
        public void setSysAuthenticationData(@SuppressWarnings("hiding") String s) { setString("mfsSysAuthenticationData", s); }

        /**
         * These two replace the mixer formats outright; a null passed here is stored as is.
         */
        public void setSysVideoMixerFormat(@SuppressWarnings("hiding") VideoFormat fmt) { videoMixerFormat = fmt; }
        public void setSysAudioMixerFormat(@SuppressWarnings("hiding") AudioFormat fmt) { audioMixerFormat = fmt; }
        public void setSysVidMixLimitApplied(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysVmixLimitApplied", b); }
        public void setSysVidMixLimitWidth(@SuppressWarnings("hiding") int i) { setInteger("mfsSysVmixLimitWidth", i); }
        public void setSysVidMixLimitHeight(@SuppressWarnings("hiding") int i) { setInteger("mfsSysVmixLimitHeight", i); }
        public void setSysVidMixMovingSpeed(@SuppressWarnings("hiding") double d) { setDouble("mfsSysVmixMovingSpeed", d); }
        public void setSysVidMixMaxEosTime(@SuppressWarnings("hiding") int i) { setInteger("mfsSysVmixMaxEosTime", i); }
        public void setSysVidMixEosCountdown(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysVmixEosCountdown", b); }

        public void setSysMixAutoDelete(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysMixAutoDelete", b); }
        public void setSysMixOutUsed(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysMixOutUsed", b); }
        public void setSysMixOutMapalAddress(@SuppressWarnings("hiding") String s) { setString("mfsSysMixOutMapalAddr", s); }
        public void setSysMixOutVideoPortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsSysMixOutVideoPort", i); }
        public void setSysMixOutAudioPortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsSysMixOutAudioPort", i); }
        public void setSysMixOutWithFormatInfo(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysMixOutWithFormat", b); }
        public void setSysMixOutWithSampleLength(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysMixOutWithLength", b); }

        public void setSysRpcEnabled(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysRpcEnabled", b); }
        public void setSysRpcPortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsSysRpcPortNum", i); }
        public void setSysRpcIdleTime(@SuppressWarnings("hiding") int i) { setInteger("mfsSysRpcIdleTime", i); }

        public void setSysLogFileName(@SuppressWarnings("hiding") String s) { setString("mfsSysLogFile", s); }
        public void setSysLogOutput(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogFile", b); }
        public void setSysLogMessagePacketSummary(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogPktSummary", b); }
        public void setSysLogMessagePacketDetail(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogPktDetail", b); }
        public void setSysLogReportPacket(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogRepPkt", b); }
        public void setSysLogResourceStatus(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogResStat", b); }
        public void setSysLogSystemEventQueue(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogSysEvQueue", b); }
        public void setSysLogDebug(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIsLogDebug", b); }

        public void setSysNumOfMaSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsSysNumMaSamples", i); }
        public void setSysNumOfSdSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsSysNumSdSamples", i); }
        public void setSysSdToleranceValue(@SuppressWarnings("hiding") double d) { setDouble("mfsSysSdToleranceVal", d); }
        public void setSysMaxBitrateOnMonitor(@SuppressWarnings("hiding") int i) { setInteger("mfsSysMaxBitRateOnMon", i); }

        public void setSysIncludingLocalIo(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSysIncludesLocalIo", b); }

        public void setSesPortalServer(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSesIsPortalServer", b); }
        public void setRelayServer(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSesIsServer", b); }
        public void setSesSharedNode(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsSesIsSharedNode", b); }

        /**
         * Array setters keep the caller's array by reference, so later changes the caller makes to
         * it show here.
         */
        public void setRelayServerInfoArray(@SuppressWarnings("hiding") RelayServerInfo[] svrs) { relayServerInfoArray = svrs; }
        public void setSesSharedNodeInfoArray(@SuppressWarnings("hiding") SharedNodeInfo[] array) { sharedNodeInfoArray = array; }

        public void setStmSourceNodeInfoArray(@SuppressWarnings("hiding") SourceNodeInfo[] array) { sourceNodeInfoArray = array; }

        public void setStmSourceDescription(@SuppressWarnings("hiding") String s) { setString("mfsStmSrcDesc", s); }
        public void setStmStreamPortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsStmPortNum", i); }

        public void setStmReceiverReportMinInterval(@SuppressWarnings("hiding") int i) { setInteger("mfsStmRcvRepMinInt", i); }
        public void setStmReceiverReportMaxInterval(@SuppressWarnings("hiding") int i) { setInteger("mfsStmRcvRepMaxInt", i); }
        public void setStmSendTimeout(@SuppressWarnings("hiding") int i) { setInteger("mfsStmSndTout", i); }
        public void setStmSocketSendBuffer(@SuppressWarnings("hiding") int i) { setInteger("mfsStmSktSndBuf", i); }
        public void setStmSocketReceiveBuffer(@SuppressWarnings("hiding") int i) { setInteger("mfsStmSktRcvBuf", i); }
        public void setStmStreamTtl(@SuppressWarnings("hiding") int i) { setInteger("mfsStmTtl", i); }

        public void setStmVidPayloadSize(@SuppressWarnings("hiding") int i) { setInteger("mfsStmVidPayloadSize", i); }
        public void setStmVidPacketQueueLength(@SuppressWarnings("hiding") double d) { setDouble("mfsStmVidPktQueueLen", d); }
        public void setStmVidNumSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsStmVidNumSamples", i); }

        public void setStmM2tsPacketQueueLength(@SuppressWarnings("hiding") double d) { setDouble("mfsStmM2tsPktQueueLen", d); }
        public void setStmM2tsNumSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsStmM2tsNumSamples", i); }
        public void setStmM2tsAutoFlushUsed(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsStmM2tsAutoFlushUsed", b); }

        public void setStmAudPayloadSize(@SuppressWarnings("hiding") int i) { setInteger("mfsStmAudPayloadSize", i); }
        public void setStmAudPacketQueueLength(@SuppressWarnings("hiding") double d) { setDouble("mfsStmAudPktQueueLen", d); }
        public void setStmAudNumSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsStmAudNumSamples", i); }

        public void setStmAudCaptureRate(@SuppressWarnings("hiding") double d) { setDouble("mfsStmAudCapRate", d); }
        public void setStmAudFileInputRate(@SuppressWarnings("hiding") double d) { setDouble("mfsStmAudFileInRate", d); }

        public void setStmAudAutoFlushUsed(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsStmAudAutoFlushUsed", b); }
        public void setStmAudUpperBound(@SuppressWarnings("hiding") double d) { setDouble("mfsStmAudFullnessBound", d); }
        public void setStmAudOverTimes(@SuppressWarnings("hiding") int i) { setInteger("mfsStmAudOverTimes", i); }

        public void setStmMidiCaptureRate(@SuppressWarnings("hiding") double d) { setDouble("mfsStmMidiCapRate", d); }
        public void setStmMidiDataBuffer(@SuppressWarnings("hiding") int i) { setInteger("mfsStmMidiDataBuf", i); }
        public void setStmMidiNumDataBuffers(@SuppressWarnings("hiding") int i) { setInteger("mfsStmMidiNumDataBufs", i); }

        public void setStmMidiPayloadSize(@SuppressWarnings("hiding") int i) { setInteger("mfsStmMidiPayloadSize", i); }
        public void setStmMidiPacketQueueLength(@SuppressWarnings("hiding") double d) { setDouble("mfsStmMidiPktQueueLen", d); }
        public void setStmMidiPlayoutDelay(@SuppressWarnings("hiding") int i) { setInteger("mfsStmMidiPlayoutDelay", i); }

        public void setStmExtConnectionUsed(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsStmExtConUsed", b); }
        public void setStmExtConnectionAddress(@SuppressWarnings("hiding") String s) { setString("mfsStmExtConAddr", s); }
        public void setStmExtConnectionPortNumber(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtConPortNum", i); }
        public void setStmExtDvsdNumSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtDvsdNumSamples", i); }
        public void setStmExtM2tsNumSamples(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtM2tsNumSamples", i); }
        public void setStmExtM2tsVideoType(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtM2tsVidType", i); }
        public void setStmExtM2tsVideoPid(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtM2tsVidPid", i); }
        public void setStmExtM2tsAudioType(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtM2tsAudType", i); }
        public void setStmExtM2tsAudioPid(@SuppressWarnings("hiding") int i) { setInteger("mfsStmExtM2tsAudPid", i); }

        /**
         * Replaces the whole preset list; the shared default array itself is left unmodified.
         */
        public void setEncWmvFormatArray(@SuppressWarnings("hiding") WmvFormat[] fmts) { wmvFormatArray = fmts; }

        public void setDecWmvDxvaEnabled(@SuppressWarnings("hiding") boolean b) { setBoolean("mfsDecWmvDxvaEnabled", b); }
        public void setDecMpeg2FilterName(@SuppressWarnings("hiding") String s) { setString("mfsDecMpeg2FilterName", s); }
        public void setDecMpeg2DeintMode(@SuppressWarnings("hiding") String s) { setString("mfsDecMpeg2DeintMode", s); }

    /**
     * Keeps the given array by reference, like the other array setters.
     */
    public void setExtSourceFilterNames(@SuppressWarnings("hiding") String[] flts) {
        sourceFilterNameArray = flts;
    }

    public void setExtVideoEncoderNames(@SuppressWarnings("hiding") String[] flts) {
        videoEncoderFilterNameArray = flts;
    }

    public void setExtAudioEncoderNames(@SuppressWarnings("hiding") String[] flts) {
        audioEncoderFilterNameArray = flts;
    }

    /**
     * This key is absent from PARAM_ATTRS; only resetLocalIPAddress writes it. For an address like
     * "fe80::1%3" it holds "fe80::1".
     */
    public String getSysLocalIpAddrWoScopeId() { return getString("mfsSysLocalIpAddrWoSid"); }
    /**
     * Holds the numeric IPv6 scope id from the last address reset, and 0 for IPv4 addresses or
     * when the address could not be parsed.
     */
    public int getSysLocalScopeId() { return getInteger("mfsSysLocalScopeId"); }

    /**
     * Gives null when no id is set, instead of throwing, so the id can be read as text on any
     * instance.
     */
    public String getNodeIdAsString() {
        String ret = null;
        if ( localNodeId != null ) {
            ret = localNodeId.toString();
        }
        return ret;
    }

    /**
     * A null argument leaves the current id unchanged. Text that is not a UUID makes
     * UUID.fromString throw IllegalArgumentException, which is not caught here.
     */
    public void setNodeIdAsString(String strNodeId) {
        if ( strNodeId != null ) {
            localNodeId = UUID.fromString(strNodeId);
        }
    }

        /**
         * Locks the same list that firePropertyUpdateEvent snapshots, so registration never
         * interleaves with taking that snapshot. Adding one listener twice makes it run twice.
         */
        public void addPropertyUpdateListener(PropertyUpdateListener listener) {
            synchronized(lsPropUpdListener) {
                lsPropUpdListener.add(listener);
            }
        }

        /**
         * Removes the first matching occurrence. A listener removed while an event is being sent
         * may still get that event from the snapshot already taken.
         */
        public void removePropertyUpdateListener(PropertyUpdateListener listener) {
            synchronized(lsPropUpdListener) {
                lsPropUpdListener.remove(listener);
            }
        }

    //
    // Get/Set Methods (Map)
    //
        public String getString(String type) { return paramMap.getString(type); }
        /**
         * These getters pass straight to ParamMap, which parses the stored text; a key with no
         * entry gives whatever ParamMap returns for it.
         */
        public boolean getBoolean(String type) { return paramMap.getBoolean(type); }
        public int getInteger(String type) { return paramMap.getInteger(type); }
        public long getLong(String type) { return paramMap.getLong(type); }
        public double getDouble(String type) { return paramMap.getDouble(type); }

        /**
         * Stores the text unchanged. The other setters convert with the standard toString, so
         * setInteger(key, 8) stores "8" and setDouble(key, 4.0) stores "4.0".
         */
        public void setString(String type, String value) { paramMap.put(type, value); }
        public void setBoolean(String type, boolean value) { paramMap.setString(type, Boolean.toString(value)); }
        public void setInteger(String type, int value) { paramMap.setString(type, Integer.toString(value)); }
        public void setLong(String type, long value) { paramMap.setString(type, Long.toString(value)); }
        public void setDouble(String type, double value) { paramMap.setString(type, Double.toString(value)); }


    //
    // Constructors
    //
        private SystemProperty() {
            // Both are created here because defaultSetup calls clearAllParameters on the map and
            // the listener methods lock the list.
            paramMap = new ParamMap();
            lsPropUpdListener = new ArrayList<PropertyUpdateListener>();
        }

    /**
     * Returns true when the two values differ. The other instance's value is read first, then this
     * one's.
     */
    private boolean checkBoolean(SystemProperty target, String param) {
        boolean isUpdated = true;
        boolean val0 = target.getBoolean(param);
        boolean val1 = getBoolean(param);
        if ( val0 == val1 ) {
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Compares with ==, so 4.0 stored as "4" and as "4.0" count as equal once parsed, while any
     * NaN value always counts as updated.
     */
    private boolean checkDouble(SystemProperty target, String param) {
        boolean isUpdated = true;
        double val0 = target.getDouble(param);
        double val1 = getDouble(param);
        if ( val0 == val1 ) {
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Both sides are parsed to int before comparing, so text that differs only in form, such as
     * leading zeros, counts as unchanged if ParamMap parses it to the same number.
     */
    private boolean checkInteger(SystemProperty target, String param) {
        boolean isUpdated = true;
        int val0 = target.getInteger(param);
        int val1 = getInteger(param);
        if ( val0 == val1 ) {
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Null-safe comparison: two nulls are equal, a single null differs, and otherwise equals
     * decides. The third branch is reached only when both values are non-null.
     */
    private boolean checkString(SystemProperty target, String param) {
        boolean isUpdated = true;
        String val0 = target.getString(param);
        String val1 = getString(param);
        if ( val0 == null && val1 == null ) {
            isUpdated = false;
        } else if ( (val0 == null && val1 != null) || (val0 != null && val1 == null)) {
            isUpdated = true;
        } else if ( val0.equals(val1) ) {
            isUpdated = false;
        }
        return isUpdated;
    }

    // Stores the address, the address without IPv6 scope id, and the scope id
    private void resetLocalIPAddress(String strAddr) {
        // Defaults give scope 0 and the unmodified text, which is what is stored for IPv4
        // addresses and when parsing fails.
        int scopeID = 0;
        String strAddrWoSID = strAddr;

        try {
            // A literal address is parsed without a network lookup; a host name may trigger a
            // lookup, and an unknown one lands in the catch with the defaults kept.
            InetAddress ia = InetAddress.getByName(strAddr);
            if ( ia instanceof Inet6Address ) {
                Inet6Address ia6 = (Inet6Address)ia;
                scopeID = ia6.getScopeId();

                // For "fe80::1%3" the percent sign is at index 7, so the text without scope id is
                // "fe80::1" and getScopeId gives 3. A "%" at index 0 is not stripped.
                int n = strAddr.indexOf("%");
                if ( n > 0 ) {
                    strAddrWoSID = strAddr.substring(0, n);
                }
            }
        } catch (UnknownHostException ex) {
            // The failure is only logged; the three keys are still written below, so the map never
            // lacks them.
            Log.error(ex);
        }

        // All three keys are written together so readers of the address, its scope-free form and
        // its scope id see matching values.
        setString("mfsSysLocalIpAddr", strAddr);
        setString("mfsSysLocalIpAddrWoSid", strAddrWoSID);
        setInteger("mfsSysLocalScopeId", scopeID);
    }

    // Checks whether the configured local address is one of this host's addresses
    private boolean verifyLocalIPAddress() {
        boolean isOk = false;
        // The comparison is exact text matching, so the stored address must be written in the same
        // form LocalId lists it, including any scope suffix.
        String localAddr = getSysLocalIpAddress();

        // Returns true as soon as one listed address equals the stored one, and false if the list
        // is empty.
        String[] availAddrs = LocalId.getIpAddresses();
        for (String strAddr: availAddrs) {
            if ( localAddr.equals(strAddr) ) {
                isOk = true;
                break;
            }
        }

        return isOk;
    }

    // Picks the first IPv4 address, else the first IPv6 address, else loopback
    private void resetAvailableLocalIPAddress() {
        // Loopback is the last fallback, used when this host lists no IPv4 or IPv6 address at all.
        String selectedAddr = "127.0.0.1";
        String[] ip4Addrs = LocalId.getIp4Addresses();
        String[] ip6Addrs = LocalId.getIp6Addresses();
        // IPv4 is preferred; an IPv6 address is chosen only when no IPv4 address is listed.
        if ( ip4Addrs.length > 0 ) {
            selectedAddr = ip4Addrs[0];
        }
        else if ( ip6Addrs.length > 0 ) {
            selectedAddr = ip6Addrs[0];
        }
        // The pick passes through resetLocalIPAddress, so an IPv6 choice such as "fe80::1%3" also
        // gets its scope id and scope-free text stored.
        resetLocalIPAddress(selectedAddr);
    }

    private void firePropertyUpdateEvent() {
        int size = 0;
        PropertyUpdateListener[] listeners = null;

        // The list is copied under the lock and the listeners are called after it is released. A
        // listener may therefore add or remove listeners without blocking on this lock, and those
        // changes take effect from the next event.
        synchronized(lsPropUpdListener) {
            size = lsPropUpdListener.size();
            if ( size > 0 ) {
                listeners = new PropertyUpdateListener[size];
                lsPropUpdListener.toArray(listeners);
            }
        }

        // No array is built when nobody is registered, so an empty list returns here without
        // calling anyone.
        if ( listeners == null ) {
            return;
        }

        for (PropertyUpdateListener listener: listeners) {
            // Each listener receives this instance. An exception thrown by one listener stops the
            // loop, and later listeners in the snapshot are not called.
            listener.propertyUpdate(this);
        }
    }

}
