/*
 * Builds the About screen as a Compose layout: white system bars, a title bar, an app identity
 * block and a contact block stacked in one full-screen white column. Layout is the only entry
 * point. It calls ApplicationContent and ContactContent in order, and that order sets their
 * vertical order on screen. Most visible text comes from getLocalStr by string key. The app name,
 * the version number and the contact values are literals written in the code.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.TitleBar

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BasicImage

/**
 * Supplies its screen by overriding the composable Layout from BaseActivity.
 */
class AboutUsActivity : BaseActivity() {

    @Composable
    override fun Layout() {
        // setSystemBarsColor is called directly during composition, so it runs again each time
        // Layout recomposes and keeps the bars white.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            Color.White
        )
        // The white background matches the system bar color set above, so the status bar and
        // content read as one surface.
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)){
            TitleBar(title = getLocalStr("about_us_activtiy_title"))
            ApplicationContent()
            ContactContent()
        }
    }

    @Composable
    private fun ApplicationContent(){
        // Centering applies to the icon, name and version, which keep their own widths. The
        // description fills the width, so centering has no visible effect on it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 0.dp, start = 0.dp, top = 16.dp, bottom = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            BasicImage(
                    painter = painterResource(R.drawable.ic_bririvel),
                    modifier = Modifier.size(60.dp))
            Text(
                text = "Bririvel",
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(end = 0.dp, start = 0.dp, top = 12.dp, bottom = 0.dp))
            // The version number is joined to the looked-up label with nothing in between, so any
            // spacing must come from the label text itself.
            Text(
                text = getLocalStr("about_us_activity_version") + "1.0.0",
                color = TextBlack,
                fontSize = 12.sp,
                modifier = Modifier.padding(end = 0.dp, start = 0.dp, top = 4.dp, bottom = 0.dp))
            // lineHeight of 2.em is twice the font size. At 14.sp that gives about 28.sp per line.
            // Merging into LocalTextStyle keeps the other inherited style values.
            Text(
                text = getLocalStr("about_us_activtiy_desc"),
                color = Color(0xFF383838),
                fontSize = 14.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 0.dp),
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        lineHeight = 2.em
                    )
                )
            )
        }
    }

    @Composable
    private fun ContactContent(){
        // The 16.dp start padding matches the description's side padding, so the contact heading
        // lines up with that text.
        Column(
           modifier = Modifier
               .fillMaxWidth()
               .padding(end = 0.dp, start = 16.dp, top = 40.dp, bottom = 0.dp)){
            Text(
                text = getLocalStr("about_us_activity_contact_us"),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // Each contact row has a 20.dp icon, a bold label inset 4.dp, and then the value with
            // no extra spacing.
            Row (verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(end = 0.dp, start = 0.dp, top = 20.dp, bottom = 0.dp)
                    .fillMaxWidth(),
            ){
                BasicImage(
                    painter = painterResource(R.drawable.ic_email),
                    modifier = Modifier.size(20.dp))
                Text(
                    text =getLocalStr("about_us_activity_business"),
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(end = 0.dp, start = 4.dp, top = 0.dp, bottom = 0.dp))
                // Only the value sits in SelectionContainer, so users can select and copy the
                // address but not the label.
                SelectionContainer {
                    Text(text = "contact@mail.example")
                }
            }
            // This row has an 18.dp top gap, not 20.dp, because it follows the previous row rather
            // than the heading.
            Row (verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(end = 0.dp, start = 0.dp, top = 18.dp, bottom = 0.dp)
                    .fillMaxWidth(),
            ){
                BasicImage(
                    painter = painterResource(R.drawable.ic_phone),
                    modifier = Modifier.size(20.dp))
                Text(
                    text = getLocalStr("about_us_activity_phone"),
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(end = 0.dp, start = 4.dp, top = 0.dp, bottom = 0.dp))
                SelectionContainer {
                    Text(text = "+00 00 0000-0000")
                }
            }
        }
    }
}
