/*
 * Sets up and reads a local user table through a shared dbhelper held in the companion object.
 * Constructing a LoadTables or calling loadAllTables stores that helper; loadAllTables then runs
 * init, which fills the shared fields map with the user schema and creates the table from it. The
 * static getters each query every row of the user table and read one column of the first row by
 * position. None of the companion getters work until a LoadTables has been constructed.
 */
package com.caldedex.driver.dbhelper

import android.annotation.SuppressLint
import android.content.Context
import android.database.SQLException

import com.caldedex.driver.extra.Keys

class LoadTables(context: Context) {

    /**
     * Set only by loadAllTables; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    init {
       // Writes the companion's db, so constructing any instance is enough for the static getters
       // to work.
       db = dbhelper.getInstance(context)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var db: dbhelper? = null
        /**
         * One map shared by every schema builder and by createTable, so whatever filled it last is
         * what gets created.
         */
        internal val fields = LinkedHashMap<String, String>()

        /**
         * Entries keep insertion order, and this map is what createTable receives. The getters
         * below read columns by position; in this order 0 is id, 1 timeline_id, 2 email, 16
         * gender, 17 active, 24 Authorization and 25 username, so reordering entries shifts what
         * they return.
         */
        fun loginUser():LinkedHashMap<String, String> {
            // Without clearing, entries from another schema would stay, and keys already present
            // would keep their old positions and break the positional getters.
            fields.clear()
            fields["id"] = "INTEGER"
            fields[Keys.timeline_id] = "INTEGER"
            fields["email"] = "TEXT"
            fields[Keys.verification_code] = "TEXT"
            fields[Keys.verified] = "INTEGER"
            fields[Keys.email_verified] = "INTEGER"
            fields[Keys.remember_token] = "TEXT"
            fields[Keys.birthday] = "TEXT"
            fields[Keys.country_id] = "TEXT"
            fields[Keys.state_id] = "TEXT"
            fields[Keys.city_id] = "TEXT"
            fields[Keys.coaching_level] = "TEXT"
            fields[Keys.affilation] = "TEXT"
            fields[Keys.designation] = "TEXT"
            fields[Keys.hobbies] = "TEXT"
            fields[Keys.interests] = "TEXT"
            fields[Keys.gender] = "TEXT"
            fields[Keys.active] = "INTEGER"
            fields[Keys.last_logged] = "TEXT"
            fields[Keys.timezone] = "TEXT"
            fields["language"] = "TEXT"
            fields[Keys.affilation_id] = "INTEGER"
            fields[Keys.affilation_code] = "TEXT"
            fields[Keys.device_token] = "TEXT"
            fields["Authorization"] = "TEXT"
            fields[Keys.username] = "TEXT"
            return fields
        }


        fun getData(tableName: String): ArrayList<Array<String>> {
            return db!!.getData(tableName) }

        fun getDatabyqry(qry: String): ArrayList<Array<String>> {
            return db!!.getDatabyqry(qry) }

        /**
         * Only the first row is read, because the loop returns on its first pass; with an empty
         * table it falls through and returns 0. The cursor is closed on both paths before
         * returning.
         */
        fun getUserId():Int{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val id = cursor.getInt(0)
                cursor.close()
                return id
            }
            cursor.close()
            return 0
        }

        /**
         * Same first-row read as getUserId, using column 1; returns 0 when the table is empty.
         */
        fun getTimelineId():Int{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val id = cursor.getInt(1)
                cursor.close()
                return id
            }
            cursor.close()
            return 0
        }

        /**
         * Returns an empty string when the table has no row.
         */
        fun getUserImage():String{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val image = cursor.getString(4)
                cursor.close()
                return image
            }
            cursor.close()
            return ""
        }

        fun getUserName():String{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val name = cursor.getString(25)
                cursor.close()
                return name
            }
            cursor.close()
            return ""
        }

        fun getEmailId():String{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val email = cursor.getString(2)
                cursor.close()
                return email
            }
            cursor.close()
            return ""
        }

        /**
         * Returns 0 both when the table is empty and when the stored column holds 0.
         */
        fun isActive():Int{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val active = cursor.getInt(17)
                cursor.close()
                return active
            }
            cursor.close()
            return 0
        }

        fun getToken():String{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val token = cursor.getString(24)
                cursor.close()
                return token
            }
            cursor.close()
            return ""
        }

        fun getGender():String{
            val cursor = db!!.makeQuery("select * from ".plus(Keys.tbl_user))
            while (cursor.moveToNext()) {
                val gender = cursor.getString(16)
                cursor.close()
                return gender
            }
            cursor.close()
            return ""
        }

    }

    /**
     * The helper and context must be set before init, because createTable goes through the helper.
     */
    fun loadAllTables(context: Context) {
        db = dbhelper.getInstance(context)
        this.context = context
        init()
    }

    /**
     * Only android.database.SQLException is caught; it is printed and not rethrown, so callers
     * cannot tell that creation failed.
     */
    fun init() {
        try {
            initUser()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    private fun initUser() {
        // Must run before createTable, which reads the shared fields map this call fills.
        loginUser()
        createTable(Keys.tbl_user, "")
    }

    private fun createTable(tableName: String, primarykey: String) {
        dbhelper.executeSql(dbhelper.createTable(tableName, fields, primarykey))
    }

    /**
     * The fields parameter shadows the companion map, so callers pass the schema that matches lst.
     */
    fun insertData(tableName: String, primaryKey: String, lst: List<String>, fields: LinkedHashMap<String, String>) {
        dbhelper.insertTable(tableName, fields, primaryKey, lst)
    }

    /**
     * Removes every row but keeps the table; the name is put straight into the SQL text.
     */
    fun deleteTable(tableName: String){
        dbhelper.executeSql("delete from $tableName")
    }

    fun execSql(qry: String) {
        dbhelper.executeSql(qry)
    }

    fun getCount(tableName: String, where: String,paraWhere:String):Int {
        return db!!.getCount(tableName, where,paraWhere)
    }

    fun getCount(tableName: String):Int {
        return db!!.getCount(tableName)
    }
}
