/*
 * Runs as an Android service that receives push messages, turns each one into a notification and
 * stores its data in a local SQLite database. The nested broadcast receiver wraps any incoming
 * intent and starts the service. onCreate builds the shared static processBA once per process, and
 * onStartCommand routes the intent to handleStart, which raises the service_start event.
 * _service_start hands the intent to the message wrapper _fm, whose arrivals land in
 * _fm_messagearrived; that method shows a notification and then calls _insert_data.
 * _subscribetotopics subscribes to a topic and starts a resumable routine that polls for a token
 * and posts it over HTTP.
 */
package zenbetor.android2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.FirebaseNotificationsService;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.samples.httputils2.httpjob;
import anywheresoftware.b4a.samples.httputils2.httputils2service;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;

public class firebasemessaging extends Service {
	/**
	 * Wraps the received intent as the b4a_internal_intent extra of a new service intent;
	 * handleStart looks for that extra and unwraps it, so service_start sees the original
	 * broadcast rather than the wrapper.
	 */
	public static class firebasemessaging_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent in = new Intent(context, firebasemessaging.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; being static, it is shared across the process and
     * read by the token routine to reach the registration data.
     */
    static firebasemessaging mostCurrent;
	/**
	 * Created on the first onCreate of the process and not cleared in onDestroy, so a later
	 * service instance reuses it and skips the one-time setup.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return firebasemessaging.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this, null, null, "zenbetor.android2", "zenbetor.android2.firebasemessaging");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // The main module's process globals are initialized by reflection; any failure is
                // rethrown unchecked, which stops service creation.
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
                c.getMethod("initializeProcessGlobals").invoke(null, (Object[])null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            // Registers this class's methods by name in htSubs, which handleStart consults to find
            // service_start.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zenbetor.android2.firebasemessaging", processBA, _service, Common.Density);
		}
        // service_create is raised here only when the starter helper allows it; otherwise
        // onStartCommand defers it together with the start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (firebasemessaging) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			public void run() {
                handleStart(intent);
            }})) {
			// the starter service is not ready yet, so creation and start are deferred
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (firebasemessaging) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (firebasemessaging) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The intent is wrapped only when the service_start handler declares a parameter; with
    		// a null intent the wrapper stays uninitialized, which _service_start checks before
    		// passing it on.
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = new IntentWrapper();
                if (intent != null) {
                    if (intent.hasExtra("b4a_internal_intent"))
                        iw.setObject(intent.getParcelableExtra("b4a_internal_intent"));
                    else
                        iw.setObject(intent);
                }
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (firebasemessaging) Destroy **");
        // The event is raised before processBA.service and mostCurrent are cleared, so its handler
        // can still reach them.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
public Common __c = null;
/**
 * Message wrapper shared by every call; it is created in _process_globals and initialized with the
 * fm event prefix in _service_create.
 */
public static FirebaseNotificationsService.FirebaseMessageWrapper _fm = null;
/**
 * Database handle, opened lazily by the first _insert_data call.
 */
public static SQL _sql2 = null;
public httputils2service _httputils2service = null;
public main _main = null;
public starter _starter = null;
public registrazione _registrazione = null;
public movimenti _movimenti = null;
public messaggi _messaggi = null;
public static void  _checktoken() throws Exception{
// The routine gets a null parent; the fields it reads through parent are static, so no instance is
// dereferenced.
ResumableSub_CheckToken rsub = new ResumableSub_CheckToken(null);
rsub.resume(processBA, null);
}
// waits until a token is available, then registers it with the backend
public static class ResumableSub_CheckToken extends BA.ResumableSub {
public ResumableSub_CheckToken(firebasemessaging parent) {
this.parent = parent;
}
firebasemessaging parent;
httpjob _j = null;
JSONParser _parser = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        // Each case sets the next state, then either breaks to keep looping or returns to wait;
        // Sleep and WaitFor call resume again later, entering state 14 or 15, which lead back to
        // the token check or on to the result handling.
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
Common.Log("CheckToken: "+parent._fm.getToken());
break;

case 1:
// loop while no token is available yet
this.state = 4;
// An empty token goes to state 3, which sleeps 250 ms and comes back here through state 14, so the
// routine polls four times a second until a token appears.
if (parent._fm.getToken().equals("")) {
this.state = 3;
}
break;

case 3:
this.state = 1;
Common.Log("Sleep250");
Common.Sleep(processBA,this,250);
// This overrides the state set above: the sleep callback resumes at 14, which then moves to 1.
this.state = 14;
return;

case 4:
this.state = 13;
if (parent._fm.getToken().equals("") == false) {
this.state = 6;
}
break;

case 6:
this.state = 7;
Common.Log("Register Device with Token: "+parent._fm.getToken());
_j = new httpjob();
_j._initialize(processBA,"",firebasemessaging.getObject());
// Posts the token with the name and mail held by the registrazione module; WaitFor suspends the
// routine until jobdone fires for this job.
_j._download2("https://app-backend.example/token.php",new String[]{"id",parent._fm.getToken(),"nome",parent.mostCurrent._registrazione._nome,"mail",parent.mostCurrent._registrazione._mail});
Common.WaitFor("jobdone", processBA, this, _j);
this.state = 15;
return;

case 7:
this.state = 12;
if (_j._success) {
this.state = 9;
}else {
this.state = 11;
}
break;

case 9:
this.state = 12;
Common.Log(_j._getstring());
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
Common.Log("mylog - "+BA.ObjectToString(_parser.NextValue()));
break;

case 11:
this.state = 12;
Common.Log(_j._errormessage);
break;

// Reached from both the success and the error path, so the job is released either way.
case 12:
this.state = 13;
_j._release();
break;

case 13:
this.state = -1;
break;

case 14:
this.state = 1;
break;

case 15:
this.state = 7;
// The finished job arrives as the first element of the resume result and replaces _j before the
// success test in state 7.
_j = (httpjob) result[0];
break;
}
}
}
}
public static void  _jobdone(httpjob _j) throws Exception{
}
public static String  _fm_messagearrived(FirebaseNotificationsService.RemoteMessageWrapper _message) throws Exception{
String _id_abb = "";
String _id_tes = "";
String _id_tra = "";
String _des_tra = "";
String _qta_sal = "";
String _qta_max = "";
String _m_title = "";
String _m_body = "";
NotificationWrapper _n = null;
Common.Log("Message arrived2");
_id_abb = BA.ObjectToString(_message.GetData().Get("id_abb"));
_id_tes = BA.ObjectToString(_message.GetData().Get("id_tes"));
_id_tra = BA.ObjectToString(_message.GetData().Get("id_tra"));
_des_tra = BA.ObjectToString(_message.GetData().Get("des_tra"));
_qta_sal = BA.ObjectToString(_message.GetData().Get("qta_sal"));
_qta_max = BA.ObjectToString(_message.GetData().Get("qta_max"));
_m_title = BA.ObjectToString(_message.GetData().Get("title"));
_m_body = BA.ObjectToString(_message.GetData().Get("body"));
Common.Log(_id_abb);
Common.Log(_id_tes);
Common.Log(_id_tra);
Common.Log(_des_tra);
Common.Log(_qta_sal);
Common.Log(_qta_max);
Common.Log(_m_title);
_n = new NotificationWrapper();
_n.Initialize();
_n.setIcon("icon");
// Title and body are read again from the data map; the notification targets the main activity
// class.
_n.SetInfo(firebasemessaging.processBA,BA.ObjectToString(_message.GetData().Get("title")),BA.ObjectToString(_message.GetData().Get("body")),main.getObject());
_n.setSound(Common.True);
_n.setVibrate(Common.True);
// With the fixed id 1, each new message replaces the previous notification instead of adding
// another.
_n.Notify(1);
// The notification is shown before the data is stored, so an exception during storage does not
// suppress it.
_insert_data(_id_abb,_id_tes,_id_tra,_des_tra,_qta_sal,_qta_max,_m_title,_m_body);
return "";
}
public static String  _globals() throws Exception{
return "";
}
public static String  _insert_data(String _abbonamento,String _tessera,String _trattamento,String _desctrattamento,String _qtasaldo,String _qtamax,String _msgtitle,String _msgtext) throws Exception{
SQL.CursorWrapper _cursor2 = null;
String _dir = "";
String _datamsg = "";
_cursor2 = new SQL.CursorWrapper();
// Uses external storage when it is writable, otherwise internal storage; either way the database
// sits in a sunlightDB subfolder that is created if missing.
if (File.getExternalWritable()) { 
_dir = File.getDirRootExternal()+"/sunlightDB";
 }else {
_dir = File.getDirInternal()+"/sunlightDB";
 };
File.MakeDir(_dir,"");
// Opening the database and creating the tables happen only on the first call in the process,
// because _sql2 stays initialized afterwards.
if (_sql2.IsInitialized()==Common.False) { 
_sql2.Initialize(_dir,"db1.db",Common.True);
_sql2.ExecNonQuery("CREATE TABLE IF NOT EXISTS TBL1 (IDabbonamento TEXT, IDtessera TEXT, IDtrattamento TEXT, trattamento TEXT, qta_saldo TEXT, qta_max TEXT)");
_sql2.ExecNonQuery("CREATE TABLE IF NOT EXISTS TBL2 (DATAmessaggio TEXT, TITOLO TEXT, MESSAGGIO TEXT)");
 };
// insert the balance row if missing, otherwise update its balance
if ((_tessera).equals("0")) { 
// A tessera of "0" keys the row by abbonamento and trattamento. For example, abbonamento 5 and
// trattamento 2 with no matching row inserts a full row, while a match rewrites only qta_saldo.
_cursor2.setObject(_sql2.ExecQuery2("SELECT * FROM TBL1 WHERE IDabbonamento = ? AND IDtrattamento = ?",new String[]{_abbonamento,_trattamento}));
if (_cursor2.getRowCount()==0) { 
_sql2.BeginTransaction();
_sql2.ExecNonQuery2("INSERT INTO TBL1 (IDabbonamento,IDtessera,IDtrattamento,trattamento,qta_saldo,qta_max) VALUES (?,?,?,?,?,?)",Common.ArrayToList(new Object[]{_abbonamento,_tessera,_trattamento,_desctrattamento,_qtasaldo,_qtamax}));
_sql2.TransactionSuccessful();
_sql2.EndTransaction();
 }else {
_sql2.ExecNonQuery2("UPDATE TBL1 SET qta_saldo = ? WHERE IDabbonamento = ? AND IDtrattamento = ?",Common.ArrayToList(new Object[]{_qtasaldo,_abbonamento,_trattamento}));
 };
_cursor2.Close();
 };
// An abbonamento of "0" switches the key to tessera and trattamento; if both ids are "0", both
// blocks run against the same table.
if ((_abbonamento).equals("0")) { 
_cursor2.setObject(_sql2.ExecQuery2("SELECT * FROM TBL1 WHERE IDtessera = ? AND IDtrattamento = ?",new String[]{_tessera,_trattamento}));
if (_cursor2.getRowCount()==0) { 
_sql2.BeginTransaction();
_sql2.ExecNonQuery2("INSERT INTO TBL1 (IDabbonamento,IDtessera,IDtrattamento,trattamento,qta_saldo,qta_max) VALUES (?,?,?,?,?,?)",Common.ArrayToList(new Object[]{_abbonamento,_tessera,_trattamento,_desctrattamento,_qtasaldo,_qtamax}));
_sql2.TransactionSuccessful();
_sql2.EndTransaction();
 }else {
_sql2.ExecNonQuery2("UPDATE TBL1 SET qta_saldo = ? WHERE IDtessera = ? AND IDtrattamento = ?",Common.ArrayToList(new Object[]{_qtasaldo,_tessera,_trattamento}));
 };
_cursor2.Close();
 };
// An empty body skips the message log, so data-only messages update balances without adding a row
// to TBL2.
if ((_msgtext).equals("")) { 
Common.Log("no msg");
 }else {
// The timestamp is stored as text, joining the DateTime.Date and DateTime.Time strings with a
// dash.
_datamsg = DateTime.Date(DateTime.getNow())+"-"+DateTime.Time(DateTime.getNow());
_sql2.BeginTransaction();
_sql2.ExecNonQuery2("INSERT INTO TBL2 (DATAmessaggio, TITOLO, MESSAGGIO) VALUES (?,?,?)",Common.ArrayToList(new Object[]{_datamsg,_msgtitle,_msgtext}));
_sql2.TransactionSuccessful();
_sql2.EndTransaction();
 };
return "";
}
public static String  _process_globals() throws Exception{
_fm = new FirebaseNotificationsService.FirebaseMessageWrapper();
_sql2 = new SQL();
return "";
}
public static String  _service_create() throws Exception{
// The fm prefix ties message arrivals to _fm_messagearrived.
_fm.Initialize(processBA,"fm");
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
Common.Log("FM service start");
// Both branches return an empty string; the call matters only for its side effect of passing the
// intent to _fm.
if (_startingintent.IsInitialized() && _fm.HandleIntent(_startingintent.getObject())) {
return "";
}
return "";
}
public static String  _subscribetotopics() throws Exception{
Common.Log("SubscribeToTopics");
_fm.SubscribeToTopic("general");
// Token registration starts after subscribing and runs asynchronously, so this method returns
// before the post is sent.
_checktoken();
return "";
}
}
