/*
 * Keeps Course3 rows in the shared FinalDb. The pair id and uuid is the record key for save,
 * update and delete. comeFrom, or uuid, together with a modifyTimeLong window, filters the bulk
 * queries and deletes. save becomes updateCourse3 when a row with the same id and uuid exists,
 * while saveAll and the list form of deleteAll loop over save and deleteByIdAndUuid. String values
 * are quoted through escapeSql, numbers go into the where clause as they are, and every call runs
 * on the caller's thread.
 */
package com.common.korenpine.db.course;

import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.BaseDBUtil;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.LogUtils;

import java.util.List;

/**
 * <b>功能描述：</b><br>
 * Course3实体的数据库操作类，单例模式
 * 
 */
public class Course3DBUtil extends BaseDBUtil {
	private final String TAG = Course3DBUtil.class.getSimpleName();
	
	/**
	 * newInstance creates it on the first call without locking, and nothing here clears it.
	 */
	private static Course3DBUtil course3DB = null;
	
	public Course3DBUtil(KorenpineApplication application) {
		super(application);
	}
	
	public static Course3DBUtil newInstance(KorenpineApplication application){
		if(course3DB == null){
			course3DB = new Course3DBUtil(application);
		}
		return course3DB;
	}
	
	/**
	 * 将传入的Course3对象实体列表保存到数据库中
	 * @param courseList
	 */
	public void saveAll(List<Course3> courseList){
		// A null or empty list is only logged; otherwise each element goes through save, costing
		// one lookup plus one insert or update.
		if(courseList == null || courseList.size() == 0){
			LogUtils.e(TAG+"--saveAll--要保存的List<Course3>对象列表为null");
		}else{
			for(int i = 0; i < courseList.size(); i++){
				save(courseList.get(i));
			}
		}
	}
	
	/**
	 * 将{@link Course3}对象实体保存到数据库中,若存在相同id和uuid的Course3对象实体,则进行更新操作
	 * @param course
	 */
	public void save(Course3 course){
		if(course == null){
			LogUtils.e(TAG+"--save--要保存的Course3对象为null");
		}else{
			// If id or uuid is empty, the lookup returns null and the course is inserted without a
			// duplicate check.
			Course3 TempCourse3 = findCouse3ByIdAndUuid(course.getId(), course.getUuid());
			if(TempCourse3 != null){
				updateCourse3(course);
			}else{
				mFinalDB.save(course);
			}
		}
	}
	
	/**
	 * 查找数据表中的所有Course3实体对象；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return 返回一个{@link List}:{@link Course3}对象
	 * @see List
	 */
	public List<Course3> findAll() {
		List<Course3> list = null;
		list = mFinalDB.findAll(Course3.class);
		return list;
	}
	
	/**
	 * 查询数据表中指定时间段内被修改过的所有Course3对象实体
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 */
	public List<Course3> findAllByUuidAndStudyTime(long startTime, long endTime) {
		List<Course3> list = null;
		// A bound of 0 or less means no limit on that side. The window is open at the start and
		// closed at the end: start 100 and end 200 give " modifyTimeLong>100 and
		// modifyTimeLong<=200", which excludes a row modified at 100 and includes one at 200. This
		// two-argument form filters on time only.
		if(startTime <= 0 && endTime <= 0){	//起始时间和结束时间都异常时，查询全部
			list = mFinalDB.findAll(Course3.class);
		}else{
			String where;
			if(startTime <= 0){	//起始时间异常，查询≤结束时间的记录
				where = " modifyTimeLong<="+endTime;
			}else if(endTime <= 0){	//结束时间异常，查询>起始时间的记录
				where = " modifyTimeLong>"+startTime;
			}else{
				where = " modifyTimeLong>"+startTime+" and modifyTimeLong<="+endTime;
			}
			list = mFinalDB.findAllByWhere(Course3.class, where);
		}
		return list;
	}
	
	/**
	 * 查找指定comeFrom的所有对象实体；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return
	 */
	public List<Course3> findAllByComeFrom(int comeFrom){
		String where = " comeFrom="+comeFrom;
		return mFinalDB.findAllByWhere(Course3.class, where);
	}
	
	/**
	 * 查询数据表中指定comeFrom且在指定时间段内被修改过的Course3对象实体
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * */
	public List<Course3> findAllByComeFromAndStudyTime(long startTime,long endTime, int comeFrom) {
		String where;
		// Uses the same window rules as above, always joined to comeFrom, so with both bounds at 0
		// or less it returns every row of that comeFrom.
		if(startTime <= 0 && endTime <= 0){	//起始时间和结束时间都异常时，查询全部
			where = " comeFrom="+comeFrom;
		}else if(startTime <= 0){	//起始时间异常，查询≤结束时间的记录
			where = " comeFrom="+comeFrom+" and modifyTimeLong<="+endTime;
		}else if(endTime <= 0){	//结束时间异常，查询>起始时间的记录
			where = " comeFrom="+comeFrom+" and modifyTimeLong>"+startTime;
		}else{
			where = " comeFrom="+comeFrom+" and modifyTimeLong>"+startTime+" and modifyTimeLong<="+endTime;
		}
		return mFinalDB.findAllByWhere(Course3.class, where);
	}
	
	/**
	 * 根据Course3的id和comeFrom属性值，查找对应的Course3对象实体；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return 
	 */
	public Course3 findCouse3ByIdAndComeFrom(String id, int comeFrom){
		Course3 course3 = null;
		if(TextUtils.isEmpty(id)){
			LogUtils.e(TAG+"--findCouse3ByID--要查找的Course3对象的id为null");
		}else{
			// id is quoted, while comeFrom, an int, goes in bare; only the first match is
			// returned.
			String where = " id='"+escapeSql(id)+"' and comeFrom="+comeFrom;
			List<Course3> course3List = mFinalDB.findAllByWhere(Course3.class, where);
			if(course3List != null && course3List.size() > 0){
				course3 = course3List.get(0);
			}
		}
		return course3;
	}
	
	/**
	 * 根据Course3的id和comeFrom属性值,删除对应的Course3对象；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 */
	public void deleteByIdAndComeFrom(String id, int comeFrom){
		if(TextUtils.isEmpty(id)){
			LogUtils.e(TAG+"--deleteByIdAndUuid--要删除的Course3对象的id为null");
		}else{
			String where = " id='"+escapeSql(id)+"' and comeFrom="+comeFrom;
			// Deletes every row matching id and comeFrom, whatever its uuid.
			mFinalDB.deleteByWhere(Course3.class, where);
		}
	}
	
	/**
	 * 根据Course3对象的comeFrom的属性值，删除此列Course3对象
	 * */
	public void deleteByComeFrom(int comeFrom) {
		LogUtils.e(TAG + "--deleteByComeFrom--comeFrom：" + comeFrom);
		String where = " comeFrom=" + comeFrom;
		// Removes all rows of that comeFrom.
		mFinalDB.deleteByWhere(Course3.class, where);
	}
	
	
	
	/**
	 * 查询数据表中指定uuid的所有Course3对象实体
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * */
	public List<Course3> findAllByUuid(String uuid) {
		List<Course3> list = null;
		if(TextUtils.isEmpty(uuid)){
			// An empty uuid returns null rather than an empty list.
			LogUtils.e(TAG+"--findAllByUUID--要查找的Course3对象的uuid为null-->uuid="+uuid);
		}else{
			String where = " uuid='"+escapeSql(uuid)+"'";
			list = mFinalDB.findAllByWhere(Course3.class, where);
		}
		return list;
	}
	
	/**
	 * 查询数据表中指定时间段内uuid所有Course3对象实体
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return
	 */
	public List<Course3> findAllByUuidAndStudyTime(long startTime,
			long endTime,String uuid) {
		List<Course3> list = null;
		if(TextUtils.isEmpty(uuid)){
			LogUtils.e(TAG+"--findAllByUuidAndStudyTime--要查找的Course3对象的uuid为null-->uuid="+uuid);
		}else{
			String where;
			// Uses the same window rules, restricted to the given uuid; an empty uuid returns null
			// without a query.
			if(startTime <= 0 && endTime <= 0){	// 起始时间和结束时间都异常时，查询指定uuid的全部记录
				where = " uuid='"+escapeSql(uuid)+"'";
			}else if(startTime <= 0){	//起始时间异常，查询指定uuid的≤结束时间的记录
				where = " uuid='"+escapeSql(uuid)+"' and modifyTimeLong<="+endTime;
			}else if(endTime <= 0){	//结束时间异常，查询指定uuid的>起始时间的记录
				where = " uuid='"+escapeSql(uuid)+"' and modifyTimeLong>"+startTime;
			}else{
				where = " uuid='"+escapeSql(uuid)+"' and modifyTimeLong>"+startTime+" and modifyTimeLong<="+endTime;
			}
			list = mFinalDB.findAllByWhere(Course3.class, where);
		}
		return list;
	}
	
	
	
	/**
	 * 根据Course3的id和uuid属性值，查找对应的Course3对象实体；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return 返回一个{@link Course3}对象
	 * @see Course3
	 */
	public Course3 findCouse3ByIdAndUuid(String id, String uuid){
		Course3 course3 = null;
		// Both id and uuid are required; if either is empty the method returns null.
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(uuid)){
			LogUtils.e(TAG+"--findCouse3ByID--要查找的Course3对象的id或者uuid为null-->id="+id+"--uuid="+uuid);
		}else{
			String where = " id='"+escapeSql(id)+"' and uuid='"+escapeSql(uuid)+"'";
			List<Course3> course3List = mFinalDB.findAllByWhere(Course3.class, where);
			if(course3List != null && course3List.size() > 0){
				course3 = course3List.get(0);
			}
		}
		return course3;
	}
	
	/**
	 * 根据传入的Course3对象实体的id及uuid的属性值，在数据表中查找该对象实体，若存在该记录，则更新对应行相应字段的值
	 * @param course3
	 */
	public void updateCourse3(Course3 course3){
		if(course3 == null){
			LogUtils.e(TAG+"--updateCourse3--要更新的Course3对象为null");
		}else{
			// No empty check is made here: escapeSql passes null through, and string concatenation
			// turns it into the text null inside the quotes. Every row with the pair is
			// overwritten.
			String where = " id='"+escapeSql(course3.getId())+"' and uuid='"+escapeSql(course3.getUuid())+"'";
			mFinalDB.update(course3, where);
		}
	}
	
	/**
	 * 删除数据表中所有对象实体
	 */
	public void deleteAll(){
		// Empties the whole Course3 table, across every comeFrom and uuid.
		mFinalDB.deleteAll(Course3.class);
	}
	
	/**
	 * 删除数据表中指定列表中的对象实体；
	 * @param courseList
	 */
	public void deleteAll(List<Course3> courseList){
		if(courseList == null || courseList.size() == 0){
			LogUtils.e(TAG+"--deleteAll--要删除的List<Course3>对象列表为null");
		}else{
			for(int i = 0; i < courseList.size(); i++){
				// Elements with an empty id or uuid are only logged by deleteByIdAndUuid and stay
				// in the table.
				deleteByIdAndUuid(courseList.get(i).getId(), courseList.get(i).getUuid());
			}
		}
	}
	
	/**
	 * 根据Course3对象的id及uuid属性值查找对应的Course3对象实体进行删除操作
	 * @param id
	 * @param uuid
	 */
	public void deleteByIdAndUuid(String id, String uuid){
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(uuid)){
			LogUtils.e(TAG+"--deleteByIdAndUuid--要删除的Course3对象的id或者uuid为null-->id="+id+"--uuid="+uuid);
		}else{
			String where = " id='"+escapeSql(id)+"' and uuid='"+escapeSql(uuid)+"'";
			// Deletes every row with this id and uuid pair.
			mFinalDB.deleteByWhere(Course3.class, where);
		}
	}
	
	
}
