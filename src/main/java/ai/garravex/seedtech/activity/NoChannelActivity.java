/*
 * Collects a new channel's business details and a five-level region (province, city, district,
 * town, community), then posts them with a signed key. Views are bound on the first window focus.
 * Tapping a region field clears the lower levels and loads the children of the parent id stored in
 * levelIds; the reply fills the shared customers list shown in the grid. A grid tap goes through
 * the Handler as message 1, which fills the first empty region field and records the picked id for
 * the next level. Region loads and the save request both reply as message 201, so the reply text
 * decides which case applies.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.adapter.AddressOptionAdapter;
import ai.garravex.seedtech.alertUtil.AlertHelper;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.LoadingDialog;
import ai.garravex.seedtech.util.RequestSigner;
import ai.garravex.seedtech.util.SessionHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
   *新增没渠道流程的添加渠道页
   */
public class NoChannelActivity extends Activity  implements Handler.Callback,View.OnClickListener,
								AdapterView.OnItemClickListener {
	private LinearLayout  higherChannel,nais_first_channel; //NAIS一级选择上级渠道
	private EditText nameEdit,contactEdit,orgCodeEdit,licenseEdit,emailEdit,telEdit,mobileEdit,serviceTelEdit;//商家名称,联系人,平台商户编号，营业执照，电子邮箱，联系电话,手机号码,客服电话
	private TextView provinceText,cityText,districtText,townText,communityText,titleView,higherChannelName,higherChannelId;     //省份，城市，县/区，乡/镇，社区
	private ImageView backImage;
	private Button 	 submitButton;//提交按钮
	private PopupWindow popupWindow=null;//省/市/区/镇/社区选择
	private AddressOptionAdapter adapter = null;
	private ArrayList<NoCustomer> customers = new ArrayList<NoCustomer>();
	private ListView listView = null;
	private GridView gridView ;
	/**
	 * Set to 0 by a province tap and to 1 after a province is picked, then incremented after every
	 * pick; it is read only in the province branch, where it is 0.
	 */
	private int level = 0;
	private Dialog  progressDialog;
	private Handler handler ;
	/**
	 * Makes initViews run once, on the first focus gain, and gates the onLevelSelected call after
	 * a region list arrives.
	 */
	private boolean loaded = false;
	private int popupWidth;
	private String cookie,index,province, channelId,remark,channelLv = "",channelName;
	/**
	 * nextlevel is the levelIds key that receives the next picked id; tapping city sets it to 2,
	 * so the picked city's id is stored under key 2, which a district tap then loads children of.
	 */
	private int selectedLevel = 0,nextlevel=1,parseInt,companyType = 2;
	/**
	 * pid is the id of the last picked region and is sent as company.region; currentPid records
	 * which levelIds entry was last loaded and gates the district, town and community taps.
	 */
	private String pid,currentPid,nextPid;
	private boolean isBusy =  false;
	private boolean higherChannelRequired = false;
	/**
	 * One map is reused for every region load; each load overwrites its two keys.
	 */
	private Map<String,String>  params = new HashMap<>();
	private Map<String,String>  saveParams = new HashMap<>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// requestWindowFeature has to be called before any content is set, so it comes before
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_no_channel);
		}
		
		 @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The body sets loaded to true, so the views are bound at most once; later focus changes
		// skip it.
		while(!loaded){
			initViews();
			loaded=true;
		}
		}
		/**
		 * 初始化控件,设置点击事件监听器
		 */
		private void initViews() {
			// The adapter, HttpRequestTask and onItemClick all post to this handler, so none of
			// them can work before this runs.
			this.handler = new Handler(this);
			higherChannel = (LinearLayout) findViewById(R.id.higher_channel);//NAIS一级渠道
			higherChannel.setOnClickListener(this);  
			higherChannelName = (TextView) findViewById(R.id.higher_channel_text);//NAIS一级渠道名称
			higherChannelId = (TextView) findViewById(R.id.higher_channel_id);//NAIS一级渠道Id
			provinceText = (TextView) findViewById(R.id.edit_text);
			cityText = (TextView) findViewById(R.id.edit_text1);
			districtText = (TextView) findViewById(R.id.edit_text2);
			townText = (TextView) findViewById(R.id.edit_text3);
			communityText = (TextView) findViewById(R.id.edit_text4);//社区
			submitButton = (Button) findViewById(R.id.no_channel_btn);//提交按钮
			orgCodeEdit = (EditText) findViewById(R.id.no_channel_code);//平台商户编号
			nais_first_channel = (LinearLayout) findViewById(R.id.nais_first_channel);//默认普通渠道
			emailEdit = (EditText) findViewById(R.id.no_channel_email);//电子邮箱
			licenseEdit = (EditText) findViewById(R.id.no_channel_license);//营业执照
			telEdit = (EditText) findViewById(R.id.no_channel_mob);//联系电话
			nameEdit = (EditText) findViewById(R.id.no_channel_name);//商家名称
			contactEdit = (EditText) findViewById(R.id.no_channel_names);//联系人
			mobileEdit = (EditText) findViewById(R.id.no_channel_phone);//手机号码
			serviceTelEdit = (EditText) findViewById(R.id.serviceTel);//客服电话
			titleView = (TextView) findViewById(R.id.all_tv);
			titleView.setText("新增渠道商");
			backImage = (ImageView) findViewById(R.id.all_iv);//返回键
			// 接收上一页传过来的值
			Intent intent = getIntent();
			// The cookie is passed to every request this screen sends.
			cookie = intent.getStringExtra("cookie");
			index = intent.getStringExtra("index");
			channelId = intent.getStringExtra("id");//点击的渠道商的Id
			channelName = intent.getStringExtra("name");//点击渠道的名称
			nameEdit.setText(channelName);
			gridView = (GridView) findViewById(R.id.nocustomerr);//地区选择列表
			channelLv = intent.getStringExtra("channelLv");//渠道级别
			// A missing level defaults to "0", so the higher-channel row is shown only for "1".
			if(channelLv == null){
				channelLv = "0";
			}
			// For level 1, the province field shows a prompt until onActivityResult replaces it
			// with the chosen higher channel's region remark.
			if(channelLv.equals("1")){
				higherChannel.setVisibility(LinearLayout.VISIBLE);
				provinceText.setText("---请先选择上级渠道商---");
				higherChannelRequired = true;
			}
			nameEdit.setText(channelName);
			provinceText.setOnClickListener(this);//省
			cityText.setOnClickListener(this);//市
			districtText.setOnClickListener(this);//县区
			townText.setOnClickListener(this);//乡镇街道
			communityText.setOnClickListener(this);//社区
			nais_first_channel.setOnClickListener(this);
			backImage.setOnClickListener(this);//返回键
			submitButton.setOnClickListener(this);
			gridView.setOnItemClickListener(this);
		}

		/**
		 * Runs after every region reply. Each load gets a new adapter over the same customers
		 * list, attached to gridView; the popup built from the options layout is not what shows
		 * the choices.
		 */
		private void initPopupWindow() {
			View contentView=getLayoutInflater()
			.inflate(R.layout.options, null);
			listView = (ListView) contentView
			.findViewById(R.id.list);
			adapter = new AddressOptionAdapter(this, handler);
			adapter.setAddresses(customers);
			gridView.setAdapter(adapter);
			popupWindow=new PopupWindow(contentView,popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		/**
		 * 加载某个地区的下级地区数据
		 * @param pid 上级地区id
		 */
		private void loadRegions (String pid) {
			// Cleared first because the 201 handler appends, so without this the new level's
			// entries would follow the previous level's.
			customers.clear();
			try {
				// The key is the MD5 hex of "sysRegion.parentId=<pid>" passed through
				// RequestSigner.encrypt; for the province load this hashes "sysRegion.parentId=0".
				String str = RequestSigner.getInstance().encrypt(DigestUtils.md5Hex("sysRegion.parentId="+pid));
				// The format string has no placeholders, so pid and the key reach the server only
				// through params.
				String url =String.format("https://api.channel-portal.example/region/regiongetChildren.html", pid, str);
				params.put("sysRegion.parentId", pid);
				params.put("key", str);
				// Request code 201 makes the reply arrive as message 201; the loading dialog
				// created next is cancelled there.
				new HttpRequestTask(this, handler).post(params, url, 201, cookie);
				progressDialog= LoadingDialog.createLoadingDialog(this, "正在读取数据");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.all_iv:
					// Back returns to ChannelActivity with the same index and closes this screen.
					Intent intent = new Intent(this, ChannelActivity.class);
					intent.putExtra("index", index);
					startActivity(intent); 
					finish();
					break;
				case R.id.higher_channel:
					// The result of request code 2 comes back in onActivityResult.
					cityText.setText("---请选择---");
					districtText.setText("---请选择---");
					Intent intent1= new Intent(this,Contract_sosh_Activity.class);
					intent1.putExtra("cookie", cookie);
					intent1.putExtra("order", "canal");
					intent1.putExtra("searchForChannelHigher", "searchForChannelHigher");
					startActivityForResult(intent1, 2); 
				break;
				case R.id.nais_first_channel:
					// companyType is 2 from its initializer as well, so this tap changes nothing.
					companyType = 2;
				break;
				case R.id.edit_text:
					// The lower fields get placeholder labels, which are non-empty, so
					// handleMessage's search for the first empty field lands on the province field
					// cleared here. Key 0 holds "0" as the root parent id, and nextlevel 1 files
					// the picked province under key 1.
					level = 0;
					gridView.setVisibility(View.VISIBLE);
					provinceText.setText("");
					cityText.setText("城镇");
					districtText.setText("区县");
					townText.setText("乡镇");
					communityText.setText("社区/村");
					levelIds.put(0, "0");
					selectedLevel = 0;
					nextlevel = 1;			
					loadRegions(levelIds.get(level));
					break;
				case R.id.edit_text1:
					// City is allowed only after the province has text; it loads the children of
					// key 1, which comes from a province pick or from the higher channel's region.
					if(!TextUtils.isEmpty(provinceText.getText().toString())){
						gridView.setVisibility(View.VISIBLE);
						cityText.setText("");
						districtText.setText("区县");
						townText.setText("乡镇");
						communityText.setText("社区/村");
						nextPid=pid;
						selectedLevel = 1;
						nextlevel = 2;		
						loadRegions(levelIds.get(1));
						currentPid =levelIds.get(1);
					}
					break;
				case R.id.edit_text2:
					if(!TextUtils.isEmpty(provinceText.getText().toString())){
						if(!TextUtils.isEmpty(cityText.getText().toString())){
							// 只有上级地区选定后才能选择本级
							if(currentPid == levelIds.get(1)||currentPid ==levelIds.get(2)||currentPid ==levelIds.get(3)){
								gridView.setVisibility(View.VISIBLE);
								districtText.setText("");
								nextPid=pid;
								townText.setText("乡镇");
								communityText.setText("社区/村");
								selectedLevel = 2;
								nextlevel = 3;		
								loadRegions(levelIds.get(2));
								currentPid =levelIds.get(2);
							}
						} 
					}
					break;
				case R.id.edit_text3:
						if(!TextUtils.isEmpty(provinceText.getText().toString())){
							if(!TextUtils.isEmpty(cityText.getText().toString())){
								if(!TextUtils.isEmpty(districtText.getText().toString())){
									// Town opens only after a district or town tap has made
									// currentPid entry 2 or 3.
									if(currentPid ==levelIds.get(2)||currentPid ==levelIds.get(3)){ 
										gridView.setVisibility(View.VISIBLE);
										townText.setText("");
										nextPid=pid;
										selectedLevel = 3;
										nextlevel = 4;		
										communityText.setText("社区/村");
										loadRegions(levelIds.get(3));
										currentPid =levelIds.get(3);
									}
								}
							}
					}
					break;
				case R.id.edit_text4:
					if(!TextUtils.isEmpty(provinceText.getText().toString())){
						if(!TextUtils.isEmpty(cityText.getText().toString())){
							if(!TextUtils.isEmpty(districtText.getText().toString())){
								if(!TextUtils.isEmpty(townText.getText().toString())){
									// Community requires that the last load was the town's; this
									// branch does not change currentPid, so repeated taps stay
									// allowed.
									if(currentPid == levelIds.get(3)){
										gridView.setVisibility(View.VISIBLE);
										communityText.setText("");
										nextPid=pid;
										selectedLevel = 4;
										nextlevel = 5;		
										loadRegions(levelIds.get(4));
									}
								}
							}
						}
					}
					break;
				case R.id.no_channel_btn:
					/**
					 * 提交没渠道的渠道商信息！
					 */		
					String name = nameEdit.getText().toString().trim();
					String contact = contactEdit.getText().toString().trim();
					// The region is checked before the other fields, so a missing address is
					// reported first.
					String district = districtText.getText().toString();
					// An empty district, the prompt text or the placeholder "区县" counts as no address chosen.
					if (district.equals("---请选择---")|| district.equals("") || district.equals("区县")) {
						new AlertHelper(this).setTitle("请选择地址!").show();
						return;
					} 
					String orgCode = orgCodeEdit.getText().toString().trim();
					String email = emailEdit.getText().toString().trim();
					String licence = licenseEdit.getText().toString().trim();
					String tel = telEdit.getText().toString().trim();
					String mob = mobileEdit.getText().toString().trim();
					int length = mob.length();
			        // The length is checked after trimming and before the empty checks, so an
			        // empty mobile field also gets the 11-digit alert and the field is cleared.
			        if (length != 11) {
			        	mobileEdit.setText("");
			        	new AlertHelper(this).setTitle("请正确输入11位手机号！").show();
			        	return;
			        }
					String serviceTel = serviceTelEdit.getText().toString().trim();
					// Integer.parseInt throws NumberFormatException for a null or non-numeric
					// channelId; this call is outside the try below.
					parseInt = Integer.parseInt(channelId);
					if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(contact)&&!TextUtils.isEmpty(orgCode)&&!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(licence)&&!TextUtils.isEmpty(tel)&&!TextUtils.isEmpty(mob)&&!TextUtils.isEmpty(serviceTel)){//所有必填项均不能为空
							// Fields follow a fixed order with their values as typed, and the same
							// values go into saveParams. channelId appears both parsed and raw.
							// The region is pid, the last pick, which is deeper than the district
							// if a town or community was chosen.
							String signText = "company.name="+name+"&channelId="+parseInt+"&company.types="+companyType+"&company.orgaCode="+orgCode+"&company.businessLicence="+licence+"&company.id="+channelId+"&company.region="+pid+"&company.contact="+contact+"&company.mob="+mob+"&company.tel="+tel+"&company.serviceTel="+serviceTel+"&company.email="+email;
							String signed = RequestSigner.getInstance().sign(signText);
							try {
								Log.i("TAG", "st===="+signText);
								Log.i("TAG", "str===="+signed);
								// The key sent is encrypt(sign(signText)).
								String key = RequestSigner.getInstance().encrypt(signed);
								String url = String.format("https://api.channel-portal.example/channel/savechannel.html");
								Log.i("TAG", "str===="+signed);
								saveParams.put("company.name", name);
								saveParams.put("channelId", parseInt+"");
								saveParams.put("company.types", companyType+"");
								saveParams.put("company.orgaCode", orgCode);
								saveParams.put("company.businessLicence",licence);
								saveParams.put("company.region", pid);
								saveParams.put("company.id", channelId);
								saveParams.put("company.contact", contact);
								saveParams.put("company.mob", mob);
								saveParams.put("company.tel", tel);
								saveParams.put("company.serviceTel", serviceTel);
								saveParams.put("company.email", email);
								saveParams.put("key", key);
								submitRequest(saveParams,url);
							} catch (Exception e) {
								e.printStackTrace();
							}		
					} else {
						new AlertHelper(this).setTitle("请把未添加处填充完整！").show();
					}
					break;
				default:
					break;
				}		
		}
	
		/**
		 * Shows the loading dialog and posts with code 201, so the reply goes through the same 201
		 * branch as region loads.
		 */
		private void submitRequest( Map<String,String> params,String url) {
			Log.i("TAG", "url="+url);
			progressDialog= LoadingDialog.createLoadingDialog(this, "正在提交");
			progressDialog.show();
			new HttpRequestTask(this, handler).post(params, url, 201,cookie);
		}
		//接受上级渠道选择Activity传回的检索结果
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result without data is ignored; requestCode is not checked, so any returned intent
			// is read as a higher-channel pick.
			if (data == null) {
				return;
			}
			province = data.getStringExtra("region");
			remark = data.getStringExtra("remark");
			provinceText.setText(remark);
			// The first two characters of the region become the key 1 id that a city tap loads.
			// For example, "110105" gives "11". A null or shorter region throws here.
			String regionId = province.substring(0,2);
			levelIds.put(1, regionId);
			String name = data.getStringExtra("name");
			String nameid = data.getStringExtra("nameid");
			higherChannelName.setText(name);
			higherChannelId.setText(nameid);
			// Later submits send this id as both channelId and company.id.
			channelId = nameid;
		}
			
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
				case 1:
					int selIndex = b.getInt("selIndex");
					// Taps clear their own field to "", so the first empty field is the one tapped
					// last. For example, after a district tap, with province and city filled, the
					// picked name goes to districtText.
					if (TextUtils.isEmpty(provinceText.getText()
							.toString())) {
						provinceText.setText(customers
								.get(selIndex).getAddress());
						level = 1;
						gridView.setVisibility(View.GONE);
					} else if (TextUtils.isEmpty(cityText.getText().toString())) {
						cityText.setText(customers.get(selIndex).getAddress());
						gridView.setVisibility(View.GONE);
					} else if (TextUtils.isEmpty(districtText.getText().toString())) {
						districtText.setText(customers.get(selIndex).getAddress());
						gridView.setVisibility(View.GONE);
					} else if (TextUtils.isEmpty(townText.getText().toString())) {
						townText.setText(customers.get(selIndex).getAddress());
						gridView.setVisibility(View.GONE);
					} else if (TextUtils.isEmpty(communityText.getText().toString())) {
						communityText.setText(customers.get(selIndex).getAddress());
						gridView.setVisibility(View.GONE);
						level = 0;
					}
					// With nextlevel at 3 after a district tap, the picked id is stored under key
					// 3 and nextlevel becomes 4.
					pid = customers.get(selIndex).getId();
					levelIds.put(nextlevel++, pid);
					adapter.notifyDataSetChanged();
					level++;
					break;	
				case 201:
					// The reply is first matched against known status strings; any other text is
					// parsed as a region array.
					String reply = (String) msg.obj;
					Log.i("TAG", "jsonssss======="+reply);
					// Cancelled for both region loads and saves, so progressDialog must exist
					// before any 201 reply arrives.
					progressDialog.cancel();
					if("nologin".equals(reply)){
						ExitApplication.getInstance().registerActivity(this);
						SessionHelper.showExpiredDialog(this);
					}else if("403".equals(reply)){
						 AlertHelper alertHelper = new AlertHelper(NoChannelActivity.this);
						 alertHelper.setTitle("对不起，您没有权限！").show();
					}else if("error".equals(reply)){
						AlertHelper alert = new AlertHelper(NoChannelActivity.this);
						alert.setTitle("输入有误，请重新输入！").show();
						return false;
						}else if("添加失败，渠道商手机号已被使用！".equals(reply)){
							AlertHelper alert = new AlertHelper(NoChannelActivity.this);
							alert.setTitle("添加失败").setMessage("渠道商手机号已被使用!").show();
						}else if("您已经添加该渠道信息，不能重复添加。".equals(reply)){
							AlertHelper alert = new AlertHelper(NoChannelActivity.this);
							alert.setTitle("添加失败").setMessage("您已经添加该渠道信息，不能重复添加。").show();
					    }else if ("添加成功".equals(reply)) {
					    	submitButton.setText("提交成功");
							AlertHelper alert = new AlertHelper(NoChannelActivity.this);
							// On confirm, the button is disabled and the screen returns to
							// ChannelActivity with its index.
							alert.setTitle("添加成功！").setConfirmText("确定").setConfirmClickListener(new AlertHelper.DialogClickListener() {												
								@Override
								public void onClick(AlertHelper ah) {
									ah.dismiss();
									submitButton.setBackgroundResource(R.drawable.button);
									submitButton.setClickable(false);
									Intent i = new Intent(NoChannelActivity.this, ChannelActivity.class);
									// 将Intent所携带的数据添加到Intent对象中
									i.putExtra("index", index);
									startActivity(i); 
									finish();
								}
							}).show();
						}else if("添加失败，渠道名称已被使用！".equals(reply)){
							AlertHelper alert = new AlertHelper(NoChannelActivity.this);
							alert.setConfirmText("添加失败，渠道名称已被使用！").setTitle("输入有误").show();			 
					    }else if("添加失败，该地区没有销售区域！".equals(reply)){
							AlertHelper alert = new AlertHelper(NoChannelActivity.this);
							alert.setMessage("添加失败，该地区没有销售区域！").setTitle("输入有误").show();			 
					    }else{
					    try {
							// Each element needs "id" and "name". If one is missing, or the reply
							// is not an array, a JSONException is printed; entries added before it
							// stay in customers and the grid is not rebuilt.
							JSONArray jsonArray = new JSONArray(reply);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								String id = json.getString("id");
									String name = json.getString("name");
									NoCustomer res = new NoCustomer();
									res.setId(id);
									res.setAddress(name);
									customers.add(res);
								}
							
							progressDialog.cancel();
							initPopupWindow();
						
							if (loaded) {
								// Passes the level of the field being filled to an empty hook.
								onLevelSelected(selectedLevel);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}		
					}
					// case 201 falls through to default, which only breaks.
					default:
					break;
					}
				return false;
	           }
		
		/**
		 * The body is empty, so the call after a region load has no effect.
		 */
		public void onLevelSelected(int selectedLevel) {
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {/*选中地区*/
			// The grid tap is posted as message 1 with the tapped position, so every pick is
			// handled in handleMessage.
			Message message = new Message();
			Bundle b = new Bundle();
			b.putInt("selIndex", position);

			message.setData(b);
			message.what = 1;
			handler.sendMessage(message);
		}

		/**
		 * Key 0 holds the root "0" and keys 1 to 5 hold the ids picked at each level; key 1 can
		 * also come from the higher channel's region. The field initializer runs before any
		 * callback, so the map exists when onClick runs.
		 */
		private HashMap<Integer,String> levelIds=new HashMap<Integer, String>();//按级别存放已选地区的id
}
