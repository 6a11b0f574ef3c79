/*
 * Downloads a custom pipetting protocol to a pipette over a BLE connection and builds the text
 * commands it uses. downloadProtocol turns the plugin arguments into a Protocol and converts each
 * JSON task into a command string. It queues the whole sequence in commandList: a start line, a
 * reverse entry, an optimisation entry, one entry per task and an end line. Only the first command
 * is written at once; each later one is sent by pipetteRspHdl when the pipette's reply arrives, so
 * that method must be fed the device notifications. Every write goes through sendCmdToPipette,
 * which splits the bytes into chunks and writes them one after another on the TX characteristic.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.util.Log;

import com.polidea.rxandroidble2.RxBleConnection;
import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;

import velnotia.api.comm.mobile.plugin.helper.HelperClass;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomMode {

    /**
     * True while a download runs: set when it starts, cleared when it ends or fails.
     */
    public boolean sendingProtocol;
    /**
     * Commands of the current download in sending order, each ending in a carriage return; cleared
     * and rebuilt by every downloadProtocol call that goes on to send.
     */
    private ArrayList<String> commandList;
    /**
     * Index in commandList of the command now waiting for the pipette's reply; pipetteRspHdl
     * advances it on each Ok.
     */
    private int currentCmdId;

    private Observable<RxBleConnection> mConnectionObservable;
    private static final String TAG = "CustomMode";
    /**
     * Counts non-Ok replies over a whole download, not per command; it is reset only when
     * downloadProtocol starts one, so refusals spread over different commands use up the same
     * budget.
     */
    private int tryCount = 0;
    /**
     * tryCount is incremented before the check, so a command is resent after each of the first
     * five refusals and the sixth refusal fails the download.
     */
    private static final int MAX_TRY = 5;
    /**
     * Supplied by the caller; every write subscription is added to it so the caller can dispose
     * them together.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Chunks of the command being written and the index of the next one; every write shares them,
     * so a new command must not start before the previous chunks are out, or its chunks replace
     * them mid-transfer.
     */
    private int mCmdChunksId;
    List<byte[]> mCmdChunks;
    /**
     * Callback of the running download, kept so the asynchronous reply and write handlers can
     * report the outcome after downloadProtocol has returned.
     */
    public CallbackContext mCallbackContext;

    /**
     * BLE characteristic that every chunk is written to.
     */
    protected UUID BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");


    /**
     * The connection observable is subscribed once per chunk write, not once per instance.
     */
    public CustomMode (Observable<RxBleConnection> conn, CompositeDisposable comp) {
        this.commandList = new ArrayList<>();
        this.sendingProtocol = false;
        this.mConnectionObservable = conn;
        mCompositeDisposable = comp;

    }


    //send the command via NUS
    private void sendCmdToPipette(byte cmd[]){
        // HelperClass decides the chunk size; chunks go out in list order starting from index
        // zero.
        mCmdChunks = HelperClass.chunkBinaryData(cmd);
        mCmdChunksId = 0;
        sendNusDataChunks();
    }


    /**
     * Writes the chunk at mCmdChunksId, then calls itself from the success handler for the next
     * one, so chunks go out strictly in order and never overlap. A failed write during a download
     * ends it with an error and the remaining chunks are not sent.
     */
    private void sendNusDataChunks() {

        // Each call subscribes to the connection again and writes exactly one chunk; flatMapSingle
        // maps the connection to that single write.
        Disposable disposable = mConnectionObservable
                .doOnError(throwable -> {
                    System.out.println("ERROR " + throwable);
                })
                .flatMapSingle(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, mCmdChunks.get(mCmdChunksId)))
                .subscribe(characteristicValue -> {

                    // Example: with three chunks, the write of chunk 0 moves the index to 1 and
                    // recurses, chunk 1 moves it to 2, and chunk 2 fails this test and ends the
                    // sequence.
                    if (mCmdChunksId < mCmdChunks.size() - 1) {
                        mCmdChunksId++;
                        sendNusDataChunks();
                    }
                    else {
                        Log.d(TAG, "command send in NUS, ready for another one");
                    }

                }, throwable -> {
                    Log.e(TAG, "  sendNusDataChunks" + throwable.toString());
                    // Outside a download a failed write is only logged, since no callback is
                    // waiting on it.
                    if (sendingProtocol) {
                        sendingProtocol = false;
                        mCallbackContext.error("error");
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    //command management

    private String sendStartCustom(int mPosition, String name, long timestamp){
        String CMD;
        CMD = "Tb="+mPosition+","+name+","+timestamp+"\r";
        return (CMD);
    }

    private String sendEndCustom(){
        return("Te\r");
    }

    /**
     * Wraps a command as a numbered task line. The definition is inserted verbatim, so a
     * definition that already ends in a carriage return, such as the reverse and optimisation
     * commands, leaves two of them at the end.
     */
    private String sendCustomTask(String TaskDefinition, int id){
        String CMD;
        CMD = "T"+id+"="+TaskDefinition+"\r";
        return (CMD);
    }

    /**
     * Sends straight to the pipette without touching commandList or the reply-driven sequence.
     */
    private void getAllProtocols () {
        String CMD;
        CMD = PipetmanCommand.ALL_PROTOCOL.getCommand() + "\r";
        Log.d(TAG, "CMD = " + CMD);
        sendCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));

    }

    private void deleteProtocol(int mPosition, String name, int timestamp){
        String CMD;
        // Fields go position, timestamp, name, unlike the start command. The left side is already
        // a String when ',' is reached, so the char is appended as a comma rather than added to a
        // number.
        CMD = PipetmanCommand.ERASE_PROTOCOL.getCommand() + "=" + mPosition+","+timestamp+','+name+"\r";
        Log.d(TAG, "CMD = " + CMD);
        sendCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));

    }


    private String sendReverseCommand(){
        String CMD = "R\r";
        return CMD;
    }


    private String sendOptimisationCommand(int optimisationLevel){
        String CMD;
        CMD = "O"+optimisationLevel+"\r";
        return(CMD);
    }



    /**
     * Handles one pipette notification during a download: any text containing Ok acknowledges the
     * current command, and anything else counts as a refusal and resends it.
     */
    public void pipetteRspHdl (String rawData) {

        Log.d(TAG, "pipette notif  = " + rawData);

        if (rawData.contains("Ok")){
            // Advanced before the checks, so it now names the next command to send; when it equals
            // the list size the last command has been acknowledged.
            currentCmdId++;

            // Example: with six commands, the Ok for index 4 sends index 5, and the Ok for index 5
            // raises the index to 6 and reports success; a further Ok raises it past the size and
            // matches neither branch.
            if (currentCmdId < commandList.size()) {
                startSendingCmd(currentCmdId);
            }

            else if (currentCmdId == commandList.size()) {
                /* protocol successfully imported */
                sendingProtocol = false;
                mCallbackContext.success();
            }
        }

        else{
            // A retry resends the same command from its first chunk.
            tryCount++;
            if (tryCount <= MAX_TRY){
                startSendingCmd(currentCmdId);
            }
            else {
                sendingProtocol = false;
                mCallbackContext.error("error");
            }
        }
    }



    /**
     * Arguments by position: 0 the device JSON whose manufacturerJSON field holds
     * protocol_version, 1 name, 2 slot position, 3 optimisation flag, 4 pressuringAuto, 5
     * timestamp, 6 task array, 7 decimal places for volumes.
     */
    public void downloadProtocol(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "downloadProtocol ...");

        // manufacturerJSON is turned into text and parsed again, so it may arrive either as a
        // nested object or as a JSON string.
        JSONObject deviceJSON = new JSONObject(args.get(0).toString());
        JSONObject pipetteJSON = new JSONObject(deviceJSON.get("manufacturerJSON").toString());

        // For this protocol_version the call reports success at once, and nothing is sent or
        // stored.
        if (pipetteJSON.get("protocol_version").toString().equals("13398")){
            callbackContext.success();
        }

        else {
            // Download state is set before any write, because the reply and error handlers read
            // sendingProtocol, tryCount and mCallbackContext.
            tryCount = 0;
            mCallbackContext = callbackContext;
            sendingProtocol = true;
            Protocol mProtocol = new Protocol();
            String cmd;
            mProtocol.name = args.getString(1);
            mProtocol.optimisation = args.getBoolean(3);
            mProtocol.mPosition = args.getInt(2);
            mProtocol.pressuringAuto = args.getBoolean(4);
            mProtocol.timestamp = args.getLong(5);
            mProtocol.tasks = (JSONArray)args.getJSONArray(6);
            mProtocol.decimalPoints = args.getInt(7);
            Log.d(TAG, mProtocol.toStr());
            // Throws JSONException when a task lacks a field that its type reads.
            mProtocol.getTaskDefinition();
            commandList.clear();
            commandList.add(sendStartCustom(mProtocol.mPosition, mProtocol.name, mProtocol.timestamp));
            cmd = sendReverseCommand();
            // The task number is the list size minus one, which is the count of lines after the
            // start line, so numbering runs 0, 1, 2. Example with two tasks: Tb, T0=R, T1=O0, T2
            // first task, T3 second task, Te, six commands in all.
            commandList.add(sendCustomTask(cmd, commandList.size()-1));
            cmd = sendOptimisationCommand(0);
            commandList.add(sendCustomTask(cmd, commandList.size()-1));

            for (int i = 0 ; i < mProtocol.taskDefinition.size() ; i++){
                commandList.add(sendCustomTask(mProtocol.taskDefinition.get(i), commandList.size()-1));
            }
            commandList.add(sendEndCustom());


            //debug
            for (int i = 0 ; i < commandList.size() ; i ++){
                Log.d(TAG, commandList.get(i));
            }

            // At this point the list holds at least the start, reverse, optimisation and end
            // lines.
            if (commandList.size() != 0){
                currentCmdId = 0;
                startSendingCmd(currentCmdId);
            }

        }


    }

    /**
     * Encodes the stored command as UTF-8 on each call, so a retry sends the same bytes.
     */
    private void startSendingCmd (int id) {

        Log.d(TAG, "current cmd : " + commandList.get(id));
        sendCmdToPipette(commandList.get(id).getBytes(StandardCharsets.UTF_8));
    }


    /**
     * Each constant's string equals its name and is compared with the task_type field of a JSON
     * task.
     */
    public enum Task {

        TaskWait("TaskWait"),
        TaskWaitForUserAction("TaskWaitForUserAction"),
        TaskBeep("TaskBeep"),
        TaskDispense("TaskDispense"),
        TaskDispenseAll("TaskDispenseAll"),
        TaskAspirate("TaskAspirate"),
        TaskPurge("TaskPurge"),
        TaskReverse("TaskReverse"),
        TaskRepetitive("TaskRepetitive"),
        TaskMix("TaskMix"),
        TaskLoopStart("TaskLoopStart"),
        TaskLoopStop("TaskLoopStop");

        private String mTask;

        Task(String task) {
            this.mTask = task;
        }

        public String getTask() {
            return mTask;
        }
    }

    /**
     * Holds one download's parameters; downloadProtocol creates a fresh instance each time, so
     * taskDefinition starts empty.
     */
    public class Protocol {

        private String name;
        private int mPosition;
        private boolean optimisation;
        private boolean pressuringAuto;
        private JSONArray tasks;
        private Long timestamp;
        private ArrayList<String> taskDefinition = new ArrayList<>();
        private int decimalPoints = 0;

        /**
         * Builds the BigDecimal from the double's exact binary value, then rounds half up to
         * decimalPoints places and keeps trailing zeros: 2.5 with 0 places gives 3, and 10.0 with
         * 2 places gives 10.00.
         */
        private String formatVolume (Double vol) {

            BigDecimal vol_raw_truncated = new BigDecimal(vol);
            BigDecimal result = vol_raw_truncated.setScale(decimalPoints, RoundingMode.HALF_UP);
            return (result.toString());
        }

        public String toStr () {

            String str = "name :" + name + ", position = " + mPosition;
            str += " , pressuringAuto = " + pressuringAuto;
            str += " , optimisation = " + optimisation;
            str += ", tasks = " + tasks.toString();
            return(str);
        }


        /**
         * Converts each task to its command text. Most types start with a lower-case letter when
         * auto_execute is non-zero and upper-case otherwise, followed by comma-separated fields
         * and the display text.
         */
        private void getTaskDefinition () throws JSONException{

            String cmd;

            for (int i = 0 ; i < tasks.length() ; i++){

                JSONObject task = tasks.getJSONObject(i);

                String task_type = task.getString("task_type");

                // Example: volume 10.0, one decimal place, auto_execute 0, speed_code 3 and
                // display_text Step give AN10.0,3,Step.
                if (task_type.equals(Task.TaskAspirate.getTask()) || task_type.equals("TaskAspirateNormal")){

                    Double vol = task.getDouble("volume");
                    int auto_execute = task.getInt("auto_execute");
                    int speed_code = task.getInt("speed_code");
                    String display_text = task.getString("display_text");
                    String vol_str = formatVolume(vol);

                    if (auto_execute != 0){
                        cmd = "aN";
                    }
                    else {
                        cmd = "AN";
                    }
                    cmd += vol_str +","+speed_code+","+display_text;
                    // add(i, ...) places the command at the task's own index, which needs exactly
                    // i entries already, so every earlier task must have matched one of these
                    // branches.
                    taskDefinition.add( i,cmd);
                }

                else if (task_type.equals(Task.TaskDispense.getTask())){

                    Double vol = task.getDouble("volume");
                    int auto_execute = task.getInt("auto_execute");
                    int speed_code = task.getInt("speed_code");
                    String display_text = task.getString("display_text");
                    String vol_str = formatVolume(vol);
                    if (auto_execute != 0){
                        cmd = "d";
                    }
                    else {
                        cmd = "D";
                    }
                    cmd += vol_str+","+speed_code+","+display_text;
                    taskDefinition.add( i, cmd);
                }

                else if (task_type.equals(Task.TaskPurge.getTask())){
                    Double vol = task.getDouble("volume");
                    int auto_execute = task.getInt("auto_execute");
                    int purgeVolume = 1;
                    String vol_str = formatVolume(vol);
                    int purgeBlow = 6;
                    String display_text = task.getString("display_text");
                    if (auto_execute != 0){
                        cmd = "p";
                    }
                    else {
                        cmd = "P";
                    }

                    // The command carries the constants 1 and 6 and the display text, not the
                    // task's volume.
                    cmd += purgeVolume+","+purgeBlow+","+display_text;
                    taskDefinition.add( i,cmd);

                }

                else if (task_type.equals(Task.TaskDispenseAll.getTask())){

                    int auto_execute = task.getInt("auto_execute");
                    int partialVolume = 3;
                    Double vol = task.getDouble("volume");
                    String vol_str = formatVolume(vol);
                    int speed_code = task.getInt("speed_code");
                    int purgeBlow = 6;
                    String display_text = task.getString("display_text");
                    if (auto_execute != 0){
                        cmd = "p";
                    }
                    else {
                        cmd = "P";
                    }

                    // Uses the same p/P letter as purge, followed by the constants 3 and 6 and the
                    // display text.
                    cmd += partialVolume+","+purgeBlow+","+display_text;
                    taskDefinition.add( i, cmd);

                }

                else if (task_type.equals(Task.TaskReverse.getTask())){
                    Double vol = task.getDouble("volume");
                    int auto_execute = task.getInt("auto_execute");
                    int aspirate_speed_code = task.getInt("aspirate_speed_code");
                    int dispense_speed_code = task.getInt("dispense_speed_code");
                    String display_text = task.getString("display_text");
                    String vol_str = formatVolume(vol);

                    if (auto_execute != 0){
                        cmd = "rV";
                    }
                    else {
                        cmd = "RV";
                    }
                    cmd += vol_str+","+aspirate_speed_code+","+dispense_speed_code+","+display_text;
                    taskDefinition.add(i, cmd);
                }

                else if (task_type.equals(Task.TaskRepetitive.getTask())){

                    Double vol = task.getDouble("volume");
                    int auto_execute = task.getInt("auto_execute");
                    int aspirate_speed_code = task.getInt("aspirate_speed_code");
                    int dispense_speed_code = task.getInt("dispense_speed_code");
                    int nb_of_aliquots = task.getInt("nb_of_aliquots");
                    String display_text = task.getString("display_text");
                    String vol_str = formatVolume(vol);


                    // Always upper-case RP; auto_execute does not change the letter. Field order:
                    // volume, aliquot count, aspirate speed, dispense speed, text.
                    cmd = "RP";
                    cmd += vol_str+","+nb_of_aliquots+","+aspirate_speed_code+","+dispense_speed_code+","+display_text;
                    taskDefinition.add(i, cmd);
                }

                else if (task_type.equals(Task.TaskMix.getTask())){

                    Double vol = task.getDouble("volume");
                    int nb_of_cycles = task.getInt("nb_of_cycles");
                    int aspirate_speed_code = task.getInt("aspirate_speed_code");
                    int dispense_speed_code = task.getInt("dispense_speed_code");
                    int start_button_mixing = task.getInt("start_button_mixing");
                    int auto_execute = task.getInt("auto_execute");
                    String display_text = task.getString("display_text");
                    String vol_str = formatVolume(vol);
                    if (auto_execute != 0){
                        cmd = "m";
                    }
                    else {
                        cmd = "M";
                    }

                    // Field order: volume, aspirate speed, dispense speed, cycle count, text.
                    cmd += vol_str+","+aspirate_speed_code+","+dispense_speed_code+","+nb_of_cycles+","+display_text;
                    taskDefinition.add( i, cmd);
                }

                else if (task_type.equals(Task.TaskBeep.getTask())){

                    // The beep_enable value is sent as a number after B.
                    int nb_of_beeps = task.getInt("beep_enable");
                    cmd = "B"+nb_of_beeps;
                    taskDefinition.add(i, cmd);
                }

                else if (task_type.equals(Task.TaskLoopStart.getTask())){

                    int nb_of_loops = task.getInt("nb_iteration");
                    // The iteration count follows L; a later TaskLoopStop task emits H.
                    cmd = "L"+nb_of_loops;
                    taskDefinition.add(i, cmd);
                }

                else if (task_type.equals(Task.TaskWait.getTask())){

                    String display_text = task.getString("display_text");
                    String duration = task.getString("duration");

                    // duration is read as text and sent unchanged.
                    cmd = "W"+duration+","+display_text;
                    taskDefinition.add(i, cmd);
                }

                else if (task_type.equals(Task.TaskWaitForUserAction.getTask())){

                    String action = task.getString("action");
                    String display_text = task.getString("display_text");
                    String cmd_prefix;

                    // Any action other than PRESS_START_BUTTON, including an unknown one, selects
                    // R.
                    if (action.equals("PRESS_START_BUTTON")){
                        cmd_prefix = "P";
                    }

                    else {
                        cmd_prefix = "R";
                    }
                    cmd = "K"+cmd_prefix+","+display_text;
                    taskDefinition.add(i, cmd);
                }

                else if (task_type.equals(Task.TaskLoopStop.getTask())){

                    cmd = "H";
                    taskDefinition.add(i, cmd);
                }

            }

        }
    }



}
