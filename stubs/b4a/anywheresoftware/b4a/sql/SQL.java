// Stand-in for the B4A runtime's SQL library over Android's SQLiteDatabase.
package anywheresoftware.b4a.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.List;

public class SQL {
	private SQLiteDatabase db;

	public void Initialize(String dir, String fileName, boolean createIfNecessary) {
		db = SQLiteDatabase.openDatabase(new File(dir, fileName).getPath(), null,
				createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READWRITE);
	}
	public boolean IsInitialized() {
		return db != null;
	}
	public Cursor ExecQuery2(String query, String[] args) {
		return db.rawQuery(query, args);
	}
	public void ExecNonQuery(String statement) {
		db.execSQL(statement);
	}
	public void ExecNonQuery2(String statement, List<Object> args) {
		db.execSQL(statement, args.toArray());
	}
	public void BeginTransaction() {
		db.beginTransaction();
	}
	public void TransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	public void EndTransaction() {
		db.endTransaction();
	}
	public static class CursorWrapper {
		private Cursor cursor;

		public void setObject(Cursor c) {
			cursor = c;
		}
		public int getRowCount() {
			return cursor.getCount();
		}
		public void Close() {
			cursor.close();
		}
	}
}
