/*
 * Shared numeric settings and data lengths for the Bluetooth code, plus six characteristic UUIDs.
 * The UUIDs are built once, when the class loads, through SandPuppyUtils.uuidFromString.
 */
package com.belbemex.afferent.sandpuppy.utils;

import java.util.UUID;

public class BleConstants {

    /**
     * These level and vibration ints are not final, so any code can reassign them and the new
     * value is seen everywhere in the process.
     */
    public static int ZERO_HEAT_LEVEL = 0;

    public static int TRIANGLE_VIBRATION = 125;
    public static int SINE_VIBRATION = 105;
    public static int SQUARE_VIBRATION = 145;

    public static int AUTO_HEAT_LEVEL = 50;
    public static int AUTO_VIB_LEVEL = 50;

    public final static int LOG_DATA_INSTANCE_LENGTH = 20;
    public final static int LOG_DATA_LENGTH = 10;
    public final static int LIVE_DATA_LENGTH = 15;
    public final static int FAULT_DATA_LENGTH = 5;

    /**
     * The OLD_ lengths sit beside the current ones. Live data is 15 in both sets, while fault data
     * is 4 here against 5 above.
     */
    public final static int OLD_LIVE_DATA_LENGTH = 15;
    public final static int OLD_FAULT_DATA_LENGTH = 4;

    public static final UUID DEVICE_ID_CHAR = SandPuppyUtils.uuidFromString("16c61800-e3b6-4998-8ca6-3363a8d2cdba");
    public static final UUID CONFIG_DATA_CHAR = SandPuppyUtils.uuidFromString("8136e4a4-3519-4bec-9878-92813e51b4fc");
    public static final UUID LIVE_DATA_CHAR = SandPuppyUtils.uuidFromString("c5b75449-95e5-494c-ae8a-8cb35222330f");
    public static final UUID FAULT_DATA_CHAR = SandPuppyUtils.uuidFromString("49859688-d5c5-4938-b520-2bce6c266f93");
    public static final UUID LOG_DATA_CHAR = SandPuppyUtils.uuidFromString("8ea531cf-e871-4b19-9f92-2afa85984247");
    public static final UUID SHUT_DOWN_CHAR = SandPuppyUtils.uuidFromString("5f82c87f-0e56-4b2a-a305-bbe35aae5938");

}
