/*
 * Stores and looks up DownloaderBridgeModel rows through the shared FinalDb. A record is
 * identified in two ways. save uses the triple parent2Id, parent1Id and businessId, so the same
 * triple is not inserted twice. update and deleteByDownloadId key on downloadId, and
 * findByDownloadIdAndType narrows by type as well. Lookups return the first match or null, and
 * every call runs on the caller's thread.
 */
package com.common.korenpine.db;

import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.LogUtils;

import java.util.List;

public class DowloaderBridgeModelDBUtil extends BaseDBUtil {
	private final String TAG = DowloaderBridgeModelDBUtil.class.getSimpleName();
	
	/**
	 * Built by the double-checked newInstance and cleared by resetInstance, after which the next
	 * newInstance creates a fresh helper.
	 */
	private static DowloaderBridgeModelDBUtil instance = null;
	
	public DowloaderBridgeModelDBUtil(KorenpineApplication application){
		super(application);
	}

	public static DowloaderBridgeModelDBUtil newInstance(KorenpineApplication application){
		if(instance == null){
			synchronized(DowloaderBridgeModelDBUtil.class){
				if(instance == null){
					instance = new DowloaderBridgeModelDBUtil(application);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 将DownloaderBridgeModel对象实体保存到数据库中
	 * @param downloaderBridgeModel
	 */
	public void save(DownloaderBridgeModel downloaderBridgeModel){
		if(downloaderBridgeModel == null){
			LogUtils.e(TAG+"--save--要保存的Course3对象为null");
			return;
		}else{
			// If any of the three ids is empty, findByIds returns null, so such a model is
			// inserted without a duplicate check.
			DownloaderBridgeModel tmp = findByIds(downloaderBridgeModel.getParent2Id(), 
					downloaderBridgeModel.getParent1Id(), 
					downloaderBridgeModel.getBusinessId());
			if(tmp == null){
				// 数据库中不存在该对象，可进行保存操作
				mFinalDB.save(downloaderBridgeModel);
			}else{
				// For a duplicate, nothing is written and the existing row is left as it is.
				LogUtils.e("DownloaderBridgeModel表中已存在该对象-->"+ downloaderBridgeModel);
			}
		}
	}
	
	/**
	 * 查找数据表中所有DownloaderBridgeModel实体对象；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return 返回一个{@link List}:{@link com.common.korenpine.model.DownloaderBridgeModel}对象
	 * @see List
	 */
	public List<DownloaderBridgeModel> findAll() {
		List<DownloaderBridgeModel> list = null;
		list = mFinalDB.findAll(DownloaderBridgeModel.class);
		return list;
	}
	
	/**
	 * 根据实体对象的parent2Id，parent1Id和businessId属性值，在数据库中查找对应的对象实体；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return 返回一个{@link DownloaderBridgeModel}对象
	 * @see DownloaderBridgeModel
	 */
	public DownloaderBridgeModel findByIds(String parent2Id, String parent1Id, String businessId){
		DownloaderBridgeModel d = null;
		// Null or empty ids skip the query entirely and the method returns null.
		if(!TextUtils.isEmpty(parent2Id) && !TextUtils.isEmpty(parent1Id) && !TextUtils.isEmpty(businessId)){
			String where = " parent2Id='"+escapeSql(parent2Id)+"' and parent1Id='"+escapeSql(parent1Id)+"' and businessId='"+escapeSql(businessId)+"'";
			List<DownloaderBridgeModel> dList = null;
			try{
				// A query exception is printed and treated as no match, so the method returns
				// null.
				dList = mFinalDB.findAllByWhere(DownloaderBridgeModel.class, where);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(dList != null && dList.size() > 0){
				// If several rows share the triple, only the first returned by the query is used.
				d = dList.get(0);
			}
		}else{
			LogUtils.e(TAG+"--findByBusinessIdAndType--要查找的DownloaderBridgeModel对象的parent2Id或parent1Id或businessId为null");
		}
		return d;
	}
	
	/**
	 * 根据实体对象的downloadId和type属性值，在数据库中查找对应的对象实体；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 * @return 返回一个{@link DownloaderBridgeModel}对象
	 * @see DownloaderBridgeModel
	 */
	public DownloaderBridgeModel findByDownloadIdAndType(int downloadId, int type){
		DownloaderBridgeModel d = null;
		// Both values are ints, so no quoting is needed; downloadId 12 and type 1 give "
		// downloadId=12 and type=1".
		String where = " downloadId="+downloadId+" and type="+type;
		List<DownloaderBridgeModel> dList = mFinalDB.findAllByWhere(DownloaderBridgeModel.class, where);
		if(dList != null && dList.size() > 0){
			d = dList.get(0);
		}
		return d;
	}
	
	
	
	
	/**
	 * 根据实体对象中的downloadId字段值，将数据表中对应记录的各个字段值更新为传入对象实体中各个字段的数据值
	 * @param downloaderBridgeModel
	 */
	public void update(DownloaderBridgeModel downloaderBridgeModel){
		if(downloaderBridgeModel == null){
			LogUtils.e(TAG+"--update--要更新的DownloaderBridgeModel对象为null");
			return;
		}else{
			String where = " downloadId="+downloaderBridgeModel.getDownloadId();
			// Every row with this downloadId is overwritten with the model's field values.
			mFinalDB.update(downloaderBridgeModel, where);
		}
	}
	
	/**
	 * 根据downloadId的属性值删除数据表中对应记录
	 * @param downloadId
	 */
	public void deleteByDownloadId(int downloadId){
		String where = " downloadId="+downloadId;
		mFinalDB.deleteByWhere(DownloaderBridgeModel.class, where);
	}

	/**
	 * 重置实例
	 */
	public void resetInstance() {
		synchronized (DowloaderBridgeModelDBUtil.class) {
			// Cleared under the same class lock that newInstance takes.
			instance = null;
		}
	}

}
