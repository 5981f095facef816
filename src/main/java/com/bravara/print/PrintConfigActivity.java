/*
 * Printer setup screen. One list shows paired and discovered Bluetooth devices as "name\naddress"
 * rows. Tapping a row turns its address into a Bluetooth PortParameters entry in the second list,
 * which is backed by PrintAdapter, and a long press removes an entry after confirmation. The save
 * button stores the character count under the key "PRINT" plus the entered id. The layout, views
 * and click handlers are bound through xUtils annotations rather than findViewById.
 */
package com.bravara.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.gprinter.io.PortParameters;
import com.bravara.main.BaseActivity;
import com.bravara.utils.PublicUtils;
import com.bravara.utils.ToastUtil;

import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.print_config_page)
public class PrintConfigActivity extends BaseActivity {
	
	public static final String ACTION_CONNECT_STATUS = "action.connect.status";
	
	@ViewInject(value = R.id.print_bt_list)
	private ListView list;
	
	@ViewInject(value = R.id.print_conn_list)
	private ListView c_list;
	
	private PrintAdapter mAdapter;

	/**
	 * Stays null on a device without Bluetooth, and CheckBlueTooth tests for that before discovery
	 * is used.
	 */
	private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> btListAdapter;
	
    @ViewInject(value = R.id.print_charcount)
    private EditText p_char;
    
    @ViewInject(value=R.id.print_id)
    private EditText p_id;
    
    @ViewInject(value=R.id.print_config_save)
    private Button save;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleImg(R.drawable.back_huise, "打印机设置", 0);
		init();
	}

	private void init() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
	    // onItemClick casts each row view to TextView, so the root of bluetooth_item has to be a
	    // TextView.
	    btListAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_item);
	    list.setAdapter(btListAdapter);
	    
	    mAdapter = new PrintAdapter(this);
	    c_list.setAdapter(mAdapter);
	    
	    //设置广播信息过滤  蓝牙扫描过程注册广播发送信息
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mFindBlueToothReceiver, filter); 
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);  
        registerReceiver(mFindBlueToothReceiver, filter);  
        
        // CheckBlueTooth returns false only when there is no adapter. When Bluetooth is off it
        // still returns true, after asking the user to enable it.
        if(CheckBlueTooth()){
	        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
	        if(pairedDevices.size() >0){
	        	for(BluetoothDevice device : pairedDevices){
	        		// Each row ends with the device address, which onItemClick cuts from the end
	        		// of the text.
	        		btListAdapter.add(device.getName() +"\n" + device.getAddress());
	        	}
	        }else{
	        	// This placeholder text is compared literally in onItemClick, so the two strings
	        	// have to stay identical.
	        	final String noDevices = "没有配对的设备";
	        	btListAdapter.add(noDevices); 
	        }
	        btListAdapter.notifyDataSetChanged();
        }
        
	}
	
	  @Override
	  protected void successHandle(Object obj, int netNum) {
	    
	  }
	  
	  @Override
	  protected void onDestroy() {
	          super.onDestroy();
	          unregisterReceiver(mFindBlueToothReceiver);
	  }
	  
	  /**
	   * If Bluetooth is disabled, it asks the user to enable it with request code 1 and searching
	   * waits for onActivityResult. If it is enabled, discovery starts at once.
	   */
	  private boolean CheckBlueTooth()
	  {
		  boolean result = true;
	      if(btAdapter == null)
	      {
	    	  ToastUtil.show(this, "本机未找到蓝牙设备");
	    	  result = false;
	      }
	      else
	      {
	          if(!btAdapter.isEnabled())
	          {
	        	  //请求用户开启
	        	  Intent  mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
	        	  startActivityForResult(mIntent, 1); 
	          }
	          else
	          {
	        	  // 搜寻蓝牙设备
	        	  startSearch();
	          }
	      }
	      return result;
	  }
	  
	  private  void startSearch()
	  { 
		  btAdapter.startDiscovery(); 
	  }
	  
	  private void stopSearch()
	  {
		  btAdapter.cancelDiscovery(); 
	  }
	  
	  private final BroadcastReceiver mFindBlueToothReceiver =
	            new BroadcastReceiver()
	            {
	                public void onReceive(Context context, Intent intent)
	                {
	                    String action = intent.getAction();
	                    if(BluetoothDevice.ACTION_FOUND.equals(action))
	                    {
	                        //从intent中获取设备
	                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                        // Bonded devices were already listed in init, so only unbonded devices
	                        // found during discovery are added.
	                        if(device.getBondState() != BluetoothDevice.BOND_BONDED)
	                        {
	                        	btListAdapter.add(device.getName() + "\n" + device.getAddress());
	                        }
	                    }
	                    else  if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
	                    {//disCovery finished
	                    	// This placeholder is added only when the list holds no row at all,
	                    	// including the paired-devices placeholder.
	                    	if(btListAdapter.getCount() == 0)
	                    	{
	                    		String noDevices = "没有找到蓝牙设备";
	                    		btListAdapter.add(noDevices);
	                    	}
	                        // Discovery is cancelled once it reports that it has finished.
	                        stopSearch(); 
	                    }
	                    // Runs for both actions, so each broadcast refreshes the list.
	                    btListAdapter.notifyDataSetChanged();
	                }
	            };

	            @Override  
	            protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	                super.onActivityResult(requestCode, resultCode, data);  
	                // Code 1 matches the enable request made in CheckBlueTooth. Any result other
	                // than OK or CANCELED is ignored.
	                if(requestCode == 1)
	                {
	                	//获取蓝牙开启的返回结果
	                	if(resultCode == Activity.RESULT_OK)
	                	{
	                		ToastUtil.show(this, "蓝牙开启成功");
	                		//搜寻设备
	                		startSearch();
	                	} 
	                	else if(resultCode == Activity.RESULT_CANCELED) 
	                	{
	                		ToastUtil.show(this, "蓝牙开启失败");
	                	}
	                }
	
	            } 
	            
	            /**
	             * 列表点击事件
	             */
	    		@Event(type=AdapterView.OnItemClickListener.class, value=R.id.print_bt_list)
	    		private void onItemClick(AdapterView<?> parent, View v, int position,
	    				long id) {
	    			
	    			String info = ((TextView)v).getText().toString();
	    			final String noDevices = "没有配对的设备";
	    			final String noNewDevice = "没有找到蓝牙设备";
	    	        if(!info.equals(noDevices) && !info.equals(noNewDevice))
	    	        {
	    	        	// A Bluetooth address written as six colon-separated hex pairs is 17
	    	        	// characters long, so the last 17 characters of a row like
	    	        	// "name\nXX:XX:XX:XX:XX:XX" are exactly the address. Both placeholder rows
	    	        	// are skipped before this point.
	    	        	String b_address = info.substring(info.length() - 17);
	    	        	PortParameters mPortParam = new PortParameters();
	    	        	mPortParam.setBluetoothAddr(b_address);
	    	        	mPortParam.setPortType(4);  // 蓝牙端口
	    	        	mAdapter.add(mPortParam);
	    	        }
	    		}
   
	    		/**
	    		 * 列表长按事件
	    		 * @param position 第几个
	    		 */
	    		@Event(type=AdapterView.OnItemLongClickListener.class, value=R.id.print_conn_list)
	    		private boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			builder.setMessage("确认删除吗?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// position is captured as final, so confirming removes the
									// entry that was long-pressed.
									mAdapter.rm(position);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					return false;
	    		}
	    		
	    		/**
	    		 * 保存设置
	    		 */
	    		@Event(value=R.id.print_config_save)
	    		private void btnClick(View v) {
	    			String id = p_id.getText().toString().trim();
	    			String count = p_char.getText().toString().trim();
	    			if (id == null || count == null) {
						ToastUtil.show(this, "请输入有效参数");
					}
	    			// 只允许 0, 1, 2   32, 42, 48, 64   PRINT + 0, 1, 2
	    			if (!(id.equals("0") || id.equals("1") ||id.equals("2")) || 
	    					!(count.equals("32") || count.equals("42") || count.equals("48") || count.equals("64"))) {
	    				ToastUtil.show(this, "id仅允许为0,1,2");
	    				ToastUtil.show(this, "charCount仅允许为32,42,48,64");
	    			} else {
	    				PublicUtils.saveUserData("PRINT" + id, count);
	    			}
	    		}
}
