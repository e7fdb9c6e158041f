package prirefen.userpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/*
*
* xButton includes a big button and some small button. When you click a small button, it may send messages, show a pop-over screen ,or change its image status.  
* 
* This class includes:
* 
*   RelativeLayout    -- the big button.
* 
*   small button      -- the small button either showing in pop over screen or hiding in the pop over screen.
*
*        buttonGroup  -- a array of all small buttons.
*
*   PopOverController -- a pop over controller for moving in or out.
*
*   
* xButton demo :
*
*        XButton type0 -- this xButton controls itself only.
* 
*        XButton type1 -- click this button will send a message, select it and dismiss the parent's pop over screen.
*
*        XButton type2 -- click this button will ask the delegate, and may pop out its pop over screen.
*
*        XButton type3 -- the same to type 2.
*
*        XButton type4 -- click this button will change its appearance and send a message.
*
*        XButton type5 -- hit this button will send a message, raise up will send another message. 
*
*        XButton type6 -- click this button will send a message and change its appearance.
*
*        XButton type7 -- click this button will call its XButtonOnClickListener.
*
* */
public class XButton extends RelativeLayout{
    /**
     * Index of the image shown from imageGroup. 0 and any out-of-range value both show image 0.
     */
    int value = 0;
    int buttonIndex = 0;

    int xButtonType = 0;
    /**
     * Marks a press in progress, so a type 5 release message goes out once, either on leaving the
     * button or on lifting.
     */
    boolean isDown = false;
    
    Context context;

    int firstMessageId ;
    int secondMessageId ;
    
    PopOverController popOverController;
    Drawable drawable;

    ArrayList<Integer>  imageGroup;
    ArrayList<Integer>  buttonGroupImages;
    ArrayList<XButton>  buttonGroup;
    /**
     * Type 5 overwrites this before each delegate.sendMessage call: firstMessageId on press,
     * secondMessageId on release.
     */
    int messageId;
    ArrayList<Integer>  messageGroup;
    XButton parentButton;
    Rect rectInScreenView;
    
    XButtonOnClickListener xButtonOnClickListener;
    
    /**
     * Static, so one delegate serves every XButton. A null delegate means sounds and messages are
     * silently skipped.
     */
    static XButtonDelegate delegate;
    
    public XButton(Context context)
    {
        super(context);
        init(context);
    }


    public XButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        //get the XML parameters of element.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XButtonStyle);
        // Index 0 is the first attribute of XButtonStyle. init sets it as the background and then
        // clears it.
        drawable = array.getDrawable(0);
        array.recycle();
        init(context);
    }
    
    public void setXButtonOnClickListener(XButtonOnClickListener l){
        xButtonOnClickListener = l;
    }
    
    private void init(Context theContext){

        LayoutInflater inflater = LayoutInflater.from(theContext);

        inflater.inflate(R.layout.xbutton_layout, this, true);

        setBackgroundDrawable(drawable);

        drawable = null;
        
        // The layout editor preview stops here, so in edit mode context, the touch listener and
        // the lists stay unset.
        if(isInEditMode())
        {
            return;
        }
        
        context = theContext;

        findViewById(R.id.back_layout).setOnTouchListener(
            new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    Log.e("xbutton", "on touch xbutton :"+xButtonType);
                    // A touch outside v's left, top, right or bottom cancels the press: the
                    // highlight is removed, and a held type 5 sends its release message.
                    if ((event.getX() < v.getLeft()) ||
                            event.getX() > v.getRight() ||
                            event.getY() < v.getTop() ||
                            event.getY() > v.getBottom())
                    {
                        findViewById(R.id.back_layout).setBackgroundResource(R.drawable.transparent_background);
                        if(isDown && xButtonType == 5)
                        {
                            messageId = secondMessageId;
                            if (delegate != null)
                            {
                                delegate.sendMessage(XButton.this);
                            }
                        }
                        isDown = false;
                        Log.e("xbutton", "on touch");
                        return true;
                    }


                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        isDown = true;
                        findViewById(R.id.back_layout).setBackgroundResource(R.drawable.button_click_color);

                        if (delegate != null)
                        {
                            delegate.playSound();
                        }
                        
                        if(xButtonType == 5)
                        {
                            messageId = firstMessageId;
                            if (delegate != null)
                            {
                                delegate.sendMessage(XButton.this);
                            }
                        }
                        Log.e("xbutton", "on touch down");
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        Log.e("xbutton", "on touch up");

                        boolean wasDown = isDown;
                        isDown = false;
                        
                        findViewById(R.id.back_layout).setBackgroundResource(R.drawable.transparent_background);
                        
                        switch (xButtonType)
                        {
                            //click this button will romove the pop over screen
                            case 1:

                                // send signal to the delegate for this button
                                if (delegate != null)
                                {
                                    delegate.sendMessage(XButton.this);
                                }
                                
                                //set parent button's value for this button.
                                for (int i = 0; i < parentButton.buttonGroup.size(); i++)
                                {
                                    parentButton.buttonGroup.get(i).setValueForState(0);
                                }
                                setValueForState(1);
                                
                                dispView();
                                
                                //change parent button's view status.
                                parentButton.setValueForState(buttonIndex);
                                
                                parentButton.popOverController.dismissPopOverView(true);
                                
                                break;
                            case 0: 
                                changeValue();
                                
                                dispView();
                                
                                break;
                            case 2:
                            case 3:
                                //move pop over screen out, or send message.
                                int returnVal = 0;
                                
                                if (delegate != null)
                                {
                                    // A nonzero return means the delegate handled the click and
                                    // the pop-over stays in. With no delegate, returnVal stays 0
                                    // and it always pops out.
                                    returnVal = delegate.popOverClick(XButton.this);
                                }
                                
                                if (popOverController != null && returnVal == 0)
                                {
                                    popOverController.popOut(true);
                                }
                                break;
                            case 4:
                                // send signal to the delegate for this button
                                if (delegate != null)
                                {
                                    delegate.sendMessage(XButton.this);
                                }
                                
                                changeValue();
                                
                                dispView();
                                
                                // The parent shows state 1 while any child is on, and 0 otherwise.
                                parentButton.setValueForState(0);
                                for(int i=0;i<parentButton.buttonGroup.size();i++){
                                    if(parentButton.buttonGroup.get(i).value == 1){
                                        parentButton.setValueForState(1);
                                        break;
                                    }
                                }
                                break;
                            case 5:
                                // A press that left the button has sent its release already.
                                messageId = secondMessageId;
                                if (wasDown && delegate != null)
                                {
                                    delegate.sendMessage(XButton.this);
                                }
                                break;
                            case 6:
                                        // send signal to the delegate for this button
                                if (delegate != null)
                                {
                                    delegate.sendMessage(XButton.this);
                                }
                                
                                changeValue();
                                
                                dispView();
                                
                                break;

                          // call this xbutton's event handle function.
                            case 7:
                                    // Type 7 requires a listener set through
                                    // setXButtonOnClickListener.
                                    xButtonOnClickListener.onClick(XButton.this);
                                break;
                            default:
                                break;
                        }

                    }

                    // Always consumes the event so this view keeps receiving the rest of the
                    // gesture.
                    return true;
                }       
            }// onTouch Listener

        );// touchListener set

        imageGroup = new ArrayList<Integer>();
        buttonGroupImages = new ArrayList<Integer>();
        buttonGroup = new ArrayList<XButton>();
        messageGroup = new ArrayList<Integer>();
    }



    /*
     * set background images for this button.
     */
    public void setImageGroup(int...imageIds){
        // Appends to the list. Call removeImageGroup first to replace the set.
        for (int imageId : imageIds) {
            imageGroup.add(imageId);
        }
    }
    /*
     * remove background images.
     */
    public void removeImageGroup(){
        imageGroup.removeAll(imageGroup);
    }
    /*
     * set images for popupview
    */
    public void setButtonGroupImages(int...imageIds){
        for (int imageId : imageIds) {
            buttonGroupImages.add(imageId);
        }
    }
    /*
     * set message id for every background image, order by imageID
     */
    public void setMessageGroup(int...messageIds){
        for (int id : messageIds) {
            messageGroup.add(id);
        }
    }


    private void changeValue(){
        if(imageGroup.size() > 0 ){
            // Cycles through the images: with 3 images, value goes 0, 1, 2, 0. With no images,
            // value stays unchanged.
            value = (value + 1)% imageGroup.size();
        }
    }
    public void setValueForState(int theValue){
        // Clamps only to size, which is itself out of range. With 3 images, 5 becomes 3, and
        // dispView then shows image 0.
        value = theValue>imageGroup.size()?imageGroup.size():theValue;
        dispView();
    }
    private void dispView(){
        // With no images, the background is left as it is.
        if(imageGroup.size() < 1){
            return;
        }
        if(value > 0 && value < imageGroup.size()){
            setBackgroundDrawable(context.getResources().getDrawable(imageGroup.get(value)));
        }else{
            setBackgroundDrawable(context.getResources().getDrawable(imageGroup.get(0)));
        }
        
    }
    
    /*
     * when this button has a popview, you can call this function to set view status for all popview's XButtons. 
     */
    public void updateSmallButton(){
        for(int i=0;i<buttonGroup.size();i++){
            XButton sbutton = buttonGroup.get(i);
            // Marks only the child whose index equals value. An out-of-range value leaves every
            // child at 0.
            if(i == value){
                sbutton.setValueForState(1);
            }else{
                sbutton.setValueForState(0);
            }
        }
    }
    
    /*
     * when this button has a popview, you can call this function to set view status for all popview's XButtons. 
     */
    public void updateSmallButton(int state){
        for(int i=0;i<buttonGroup.size();i++){
            XButton sbutton = buttonGroup.get(i);
            // A state outside 0..size-1 leaves every child at 0.
            if(i == state){
                sbutton.setValueForState(1);
            }else{
                sbutton.setValueForState(0);
            }
        }
    }
    
}
