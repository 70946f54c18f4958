/*
 * Represents one node of a contact or organisation tree built from JSON, where a node is either a
 * person or a folder. parseContactTree walks a JSON array depth-first and appends every node to
 * one flat list in pre-order. For each node it records the depth and the folder string passed down
 * from its parent, so the tree shape survives only through dept and superFoler. isUser, isOrg and
 * getFolder then classify a node from its attribute and its fallback fields.
 */
package dalnetia.v2.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactTreeObject extends GlobalParcelable {
	private String id;
	private String state;// folder 打开状态
	private String text;// 节点的数据
	private Attribute attribute;
	private boolean leaf;// 叶子节点
	private String addrno;
	private String photo;// 图片的key
	private String cn;
	private String userno;
	private String folder;
	private String cate;
	private String superFoler; // 上一级的 folder
	private String atype;
	private int dept;//树的深度
	private int nSub = 0;
	private boolean root = false;  
	
	private int position;
	private int type;//是部门还是人
	private boolean isCheked = false;//是否选中 
	private boolean haschild;//是否有下级
	
	private ArrayList<ContactTreeObject> children;
	
	public boolean isHaschild() {
		return haschild;
	}
	public void setHaschild(boolean haschild) {
		this.haschild = haschild;
	}
	public String getCate() {
		return cate;
	}
	public void setCate(String cate) {
		this.cate = cate;
	}
	public int getDept() {
		return dept;
	}
	public void setDept(int dept) {
		this.dept = dept;
	}
	//是否是人员还是文件夹
	public boolean isUser(){
		if(this.attribute != null){
			if("user".equals(this.attribute.getType()))
				return true;
		}
		if(addrno != null && addrno.trim().length()>0 && !addrno.toLowerCase().equals("null")){
			return true;
		}
		return false;
	}
	
	//获取是否是部门
	public boolean isOrg(){
		String folder = this.getFolder();
		if(folder != null){
			if(folder.startsWith("g")){
				return true;
			}
		}
		return false;
	}
	
	public void reSetType(int type){
		this.type=type;
	}
	
	public ArrayList<ContactTreeObject> getChildren() {
		return children;
	}
	public void setChildren(ArrayList<ContactTreeObject> children) {
		this.children = children;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public Attribute getAttribute() {
		return attribute;
	}
	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}
	
	public void refreshType(){
		this.type = 0;
	}
	
	/**
	 * ORs the bits into type instead of replacing it, so flags accumulate. refreshType clears them
	 * to 0, and reSetType overwrites them. For example, setType(1) followed by setType(2) leaves
	 * 3.
	 */
	public void setType(int i){
		this.type |= i;
	}
	
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getUserno() {
		return userno;
	}
	public void setUserno(String userno) {
		this.userno = userno;
	}
	
	public String getSuperFoler() {
		return superFoler;
	}
	public void setSuperFoler(String superFoler) {
		this.superFoler = superFoler;
	}
	
	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getItemFolder(){
		return folder;
	}
	
	/**
	 * Falls back in order: the attribute's folder, then the node's own folder field, then the
	 * parent folder recorded at parse time. An empty string counts as missing at each step.
	 */
	public String getFolder() {
		String folder = getAttribute() != null ? getAttribute().getFolder() : null;
		if(TextUtils.isEmpty(folder))
			folder = this.folder;
		return TextUtils.isEmpty(folder) ? superFoler : folder;
	}
	
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public String getAddrno() {
		return addrno;
	}
	public void setAddrno(String addrno) {
		this.addrno = addrno;
	}
	
	  /**
	   * Two nodes are equal when their attributes' userno and cn both match. When this node's
	   * userno or cn is null, it is unequal to every object.
	   */
	  @Override  
	    public boolean equals(Object obj) {  
	        if (obj == null)  
	            return false;  
	        if(attribute.getUserno() != null && attribute.getCn() != null){
			 	ContactTreeObject other = (ContactTreeObject) obj ;
			 	if(attribute.getUserno().equals(other.getAttribute().getUserno()) && attribute.getCn().equals(other.getAttribute().getCn())){
			 		return true;
			 	}
		 }
		 return false;
	 }  

	  
    
	 public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	public boolean isRoot() {
		return root;
	}
	public void setRoot(boolean root) {
		this.root = root;
	}
	public boolean isCheked() {
		return isCheked;
	}
	public void setCheked(boolean isCheked) {
		this.isCheked = isCheked;
	}
	
	public int getnSub() {
		return nSub;
	}
	public void setnSub(int nSub) {
		this.nSub = nSub;
	}
	//默认使用  递归的方式
	public static void parseContactTree(String strJSON,List<ContactTreeObject> list,int count,String superfolder){
			try {
					JSONArray array = new JSONArray(strJSON);
					for(int i=0;i<array.length();i++){
						JSONObject oneJo = array.getJSONObject(i);
						ContactTreeObject ctObj = new ContactTreeObject();
						ctObj.setSuperFoler(superfolder);//获取目录
						if(oneJo.has("text"))
							ctObj.setText(oneJo.getString("text"));
						if(oneJo.has("atype"))
							ctObj.setAtype(oneJo.getString("atype"));
						if(oneJo.has("root"))
							ctObj.setRoot(oneJo.getBoolean("root"));
						if(oneJo.has("photo"))
							ctObj.setPhoto(oneJo.getString("photo"));
						if(oneJo.has("folder"))
							ctObj.setFolder(oneJo.getString("folder"));
						if(oneJo.has("addrno"))
							ctObj.setAddrno(oneJo.getString("addrno"));
						//兼容没有 text 而是 name 的情况
						if(oneJo.has("name")){
							ctObj.setText(oneJo.getString("name"));
						}
						if(oneJo.has("id")){
							ctObj.setId(oneJo.getString("id"));
						}
						ctObj.setDept(count);
						// This value is passed to the children as their superFoler. It stays ""
						// when the node has no attributes.folder, so its children then record an
						// empty parent folder.
						String folder = "";
						if(oneJo.has("attributes")){
							JSONObject attJo = oneJo.getJSONObject("attributes");
							Attribute attribute = new Attribute();
							// Once "type" is present, "cn" and "groupno" are required and a
							// missing one throws. "userno" is optional.
							if(attJo.has("type")){
								attribute.setType(attJo.getString("type"));
								attribute.setCn(attJo.getString("cn"));
								if(attJo.has("userno"))
									attribute.setUserno(attJo.getString("userno"));
								attribute.setGroupno(attJo.getString("groupno"));
							}
							if(attJo.has("top")){
								attribute.setTop(attJo.getBoolean("top"));
							}
							if(attJo.has("share")){
								attribute.setShare(attJo.getBoolean("share"));
							}
							
							if(attJo.has("folder")){
								folder = attJo.getString("folder");
								attribute.setFolder(folder);
							}
							ctObj.setAttribute(attribute);
						}else{
							// Nodes without attributes still get an empty Attribute, so every
							// parsed node has a non-null attribute, which equals dereferences.
							ctObj.setAttribute(new Attribute());
						}
						// The node is added before its children are parsed, which gives pre-order.
						// For example, [A{children:[B]}, C] at count n yields A (n), B (n+1), C
						// (n).
						list.add(ctObj);
						
						//递归
						if(oneJo.has("children")){
							parseContactTree(oneJo.getString("children"),list,count+1,folder);
						}
						// leaf, state and haschild are set after the recursion on the object
						// already in the list. When the keys are absent, they default to false,
						// "open" and false.
						if(oneJo.has("leaf")){
							ctObj.setLeaf(oneJo.getBoolean("leaf"));
						}else{
							ctObj.setLeaf(false);
						}
						//树的状态
						if(oneJo.has("state")){
							ctObj.setState(oneJo.getString("state"));
						}else{
							ctObj.setState("open");
						}
						
						if(oneJo.has("haschild")){
							ctObj.setHaschild(oneJo.getBoolean("haschild"));
						}else{
							ctObj.setHaschild(false);
						}
					}
			} catch (JSONException e) {
						e.printStackTrace();
			}
			
	}
    
}
