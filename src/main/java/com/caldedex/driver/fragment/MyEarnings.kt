/*
 * Shows a driver's earnings for a window of days as a bar chart plus totals, fetched from the
 * server one window at a time. onViewCreated sets the window to the last seven days, and the left
 * and right arrows shift it by seven days; each shift calls getMyEarnings and relabels the header.
 * When a reply arrives, it is dropped if the window has moved since. Otherwise dateList, dateMap,
 * the totals and xAxisLabel are rebuilt: getDates gives every day of the window a zero entry, trip
 * prices are summed into their day, and setData draws one bar per day in date order. startCal and
 * endCal are the state every step reads.
 */
package com.caldedex.driver.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.model.GradientColor
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.extra.DayAxisValueFormatter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.MyValueFormatter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.MyEarningRESP

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment for the earnings screen. The window lives in startCal and endCal, and the latest
 * reply's data lives in the list, map and total fields below.
 */
class MyEarnings : Fragment()
{

    internal lateinit var view: View
    /**
     * Running sums over the rows of the latest reply, all zeroed before each reply is summed.
     * totalKm is shown divided by 1000 and totalTime is read as seconds.
     */
    var totalKm: Double = 0.0
    var totalTime: Long = 0
    var totalPrice: Double = 0.0
    private var earningHistoryList: List<MyEarningRESP.Row> = ArrayList()
    /**
     * Day keys in yyyy-MM-dd form. getDates seeds them with every day of the window at 0.0, the
     * reply loop adds each trip's price to its day, and dateMap is the source of the bars.
     */
    private var dateList: ArrayList<String> = ArrayList()
    private var dateMap: HashMap<String, Double> = HashMap()
    lateinit var dialogLoader: DialogLoader
    private var chart: BarChart? = null
    lateinit var tvNoEarnings: TextView
    lateinit var tvTotalKm: TextView
    lateinit var tvTotalPrice: TextView
    lateinit var tvTotalTrip: TextView
    lateinit var tvTime: TextView
    lateinit var ivLeft: ImageView
    lateinit var ivRight: ImageView
    lateinit var tvMonthDate: TextView
    lateinit var tvChartTotalEarnings: TextView
    lateinit var tvTotalEarnings: TextView
    lateinit var tvTripEarnings: TextView
    lateinit var tvTaxes: TextView
    lateinit var xAxis: XAxis
    lateinit var leftAxis : YAxis
    lateinit var rightAxis : YAxis
    /**
     * Bar labels in the same order as the bars. setData hands this list object to the axis
     * formatter, and each reply replaces it with a new list before refilling it.
     */
    var xAxisLabel : ArrayList<String> = ArrayList()
    var startDate : Date = Date()
    var endDate : Date = Date()
    /**
     * Ends of the window. Arrow taps replace these with new instances. getMyEarnings, the
     * stale-reply check and getDates all read their times, so a reply is kept only while they
     * still hold the window it asked for.
     */
    var startCal = Calendar.getInstance()
    var endCal = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflated without attaching; the fragment framework adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_my_earnings, container, false)

        // Every view is looked up once here and kept in the fields that the reply handlers write
        // to later.
        chart = view.findViewById(R.id.chart_earnings)
        tvNoEarnings = view.findViewById(R.id.tv_no_earning)
        tvTotalPrice = view.findViewById(R.id.total_price)
        tvTotalTrip = view.findViewById(R.id.tv_total_trip)
        tvTime = view.findViewById(R.id.tv_time)
        tvTotalKm = view.findViewById(R.id.total_km)
        ivLeft = view.findViewById(R.id.iv_left)
        ivRight = view.findViewById(R.id.iv_right)
        tvMonthDate = view.findViewById(R.id.tv_month_date)
        tvChartTotalEarnings = view.findViewById(R.id.tv_chart_total_earnings)
        tvTotalEarnings = view.findViewById(R.id.tv_total_earnings)
        tvTripEarnings = view.findViewById(R.id.tv_trip_earnings)
        tvTaxes = view.findViewById(R.id.tv_taxes)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // The loader must exist before getMyEarnings runs, because that call shows it at once.
        dialogLoader = DialogLoader(activity)
        startCal = Calendar.getInstance()
        endCal = Calendar.getInstance()
        startCal.time = Date()
        // Default window runs from seven days back to now. getDates counts both ends, so the chart
        // covers eight days.
        startCal.add(Calendar.DAY_OF_YEAR, -7)
        // Header format: month abbreviation, then day of month.
        var sdf = SimpleDateFormat("MMM dd")
        // The request is asynchronous, so the header below is set before any reply arrives.
        getMyEarnings()
        tvMonthDate.text = sdf.format(startCal.time)+" - "+ sdf.format(endCal.time)
        ivLeft.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Back one week: the old start becomes the new end, so neighbouring windows share
                // their boundary day. startCal gets a fresh instance so it and endCal never share
                // one Calendar.
                endCal.time = startCal.time
                startCal = Calendar.getInstance()
                startCal.time = endCal.time
                startCal.add(Calendar.DAY_OF_YEAR, -7)
                getMyEarnings()
                tvMonthDate.text = sdf.format(startCal.time)+" - "+ sdf.format(endCal.time)
            }

        })

        ivRight.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Forward one week, the mirror of the left arrow: the old end becomes the new
                // start, and the end moves seven days on. Left then right returns to the same
                // window, since both moves are exactly seven days.
                startCal.time = endCal.time
                endCal = Calendar.getInstance()
                endCal.time = startCal.time
                endCal.add(Calendar.DAY_OF_YEAR, 7)
                getMyEarnings()
                tvMonthDate.text = sdf.format(startCal.time)+" - "+ sdf.format(endCal.time)
            }

        })

    }

    /**
     * Runs each time the fragment resumes, so the title is set again on every return to this
     * screen.
     */
    override fun onResume()
    {
        super.onResume()
        // The title text is set only when the host is MainActivity; other hosts are left
        // unchanged.
        if (activity is MainActivity) {
            (activity as MainActivity).findViewById<TextView>(R.id.icon_text).text = resources.getString(R.string.my_earnings_str)
        }
    }

    /**
     * Configures the chart and replaces its data with values on each call. The x positions in
     * values index into xAxisLabel, which must already be filled for this reply.
     */
    private fun setData(values: ArrayList<BarEntry>) {
        chart!!.setDrawBarShadow(false)
        chart!!.setDrawValueAboveBar(true)

        chart!!.getDescription().setEnabled(false)
        chart!!.setPinchZoom(false)
        chart!!.setDrawGridBackground(false)
        // Zoom and scaling are off, so every bar of the window stays in view.
        chart!!.setScaleEnabled(false);


        // The formatter receives the current xAxisLabel object, the one filled just before this
        // call.
        val xAxisFormatter = DayAxisValueFormatter(chart, xAxisLabel)

        xAxis = chart!!.getXAxis()
        xAxis!!.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis!!.setDrawGridLines(false)
        xAxis!!.setGranularity(1f) // only intervals of 1 day
        xAxis!!.setValueFormatter(xAxisFormatter)

        val custom = MyValueFormatter("")

        leftAxis = chart!!.getAxisLeft()
        leftAxis!!.setGridColor(0)
        // The number of y labels follows the number of days, for example eight for the default
        // window. false lets the chart place them at rounded values instead of forcing that exact
        // count.
        leftAxis!!.setLabelCount(xAxisLabel.size, false)
        leftAxis!!.setDrawGridLines(false)
        leftAxis!!.setValueFormatter(custom)
        leftAxis!!.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis!!.setSpaceTop(15f)
        // The axis starts at zero so bars grow from zero. setSpaceTop(15f) leaves 15 percent of
        // the range free above the tallest bar.
        leftAxis!!.setAxisMinimum(0f)

        rightAxis = chart!!.getAxisRight()
        rightAxis!!.setGridColor(0)
        rightAxis!!.setDrawGridLines(false)
        rightAxis!!.setLabelCount(xAxisLabel.size, false)
        rightAxis!!.setValueFormatter(custom)
        rightAxis!!.setSpaceTop(15f)
        rightAxis!!.setAxisMinimum(0f)
        // The right axis is set up the same way but hidden, so only left labels appear.
        rightAxis!!.setEnabled(false)

        val l = chart!!.getLegend()
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setDrawInside(false)
        // The EMPTY form shows the data set's label without a colour key.
        l.setForm(Legend.LegendForm.EMPTY)
        l.setFormSize(9f)
        l.setTextSize(11f)
        l.setXEntrySpace(4f)


        val set1: BarDataSet
        // The data set's label is the text the legend shows.
        set1 = BarDataSet(values, getString(R.string.weekly_earnings))
        set1.setDrawIcons(false)
        set1.setValueTextSize(16f)

        // The start and end colours are the same, so the gradient fills each bar with one solid
        // colour.
        val startColor1 = ContextCompat.getColor(activity!!, R.color.colorPrimary)
        val endColor1 = ContextCompat.getColor(activity!!, R.color.colorPrimary)

        val gradientFills = ArrayList<GradientColor>()
        gradientFills.add(GradientColor(startColor1, endColor1))

        set1.setGradientColors(gradientFills)

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.setValueTextColor(Color.BLACK)

        data.setValueTextSize(8f)
        // Bars sit one unit apart on x, so a width of 0.9 leaves a 0.1 gap between neighbours.
        data.setBarWidth(0.9f)

        chart!!.setData(data)


        // invalidate redraws the chart with the new data.
        chart!!.invalidate()
    }

    private fun getMyEarnings()
    {
        try {
            // Without a network no request is sent, and the earlier data stays on screen.
            if (Utils.isNetworkAvailable(activity))
            {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                // The token stored under the key token is sent with the request.
                val userToken = HaHaCarsApplication.getString(activity, "token")
                val body = JsonObject()
                // Dates go to the server as dd-MM-yyyy. The callbacks capture this sdf and body to
                // compare the requested start with the current startCal.
                var sdf = SimpleDateFormat("dd-MM-yyyy")

                body.addProperty(Keys.startDate, sdf.format(startCal.time))
                body.addProperty(Keys.endDate, sdf.format(endCal.time))

                // The request carries the window's start and end in this body.
                val call = apiService.getMyEarnings(userToken, body)

                // On Android, Retrofit delivers both callbacks on the main thread, so they can
                // update views directly.
                call.enqueue(object : Callback<MyEarningRESP>
                {

                    override fun onFailure(call: Call<MyEarningRESP>, t: Throwable)
                    {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                        // A screen left meanwhile, or a week the arrows have since left, shows nothing.
                        if (activity == null || body.get(Keys.startDate).asString != sdf.format(startCal.time)) return
                        // Nothing of the week under the label came: the week shown before goes and
                        // the failure is told.
                        chart!!.visibility = View.GONE
                        tvNoEarnings.visibility = View.GONE
                        tvTotalTrip.text = ""
                        tvTime.text = ""
                        tvTotalKm.text = ""
                        tvTotalPrice.text = ""
                        tvChartTotalEarnings.text = ""
                        tvTotalEarnings.text = ""
                        Utils.showAlert(activity, t.message, true)
                    }

                    // A window is always seven days long, so its start alone tells whether this
                    // reply still matches the window on screen.
                    override fun onResponse(call: Call<MyEarningRESP>, myEarningRes: Response<MyEarningRESP>)
                    {
                        dialogLoader.hideProgressDialog()
                        // A screen left before the answer came has no activity to show it in, and
                        // the reply for a week the arrows have since left is dropped: the newer
                        // request's reply fills the screen.
                        if (activity == null || body.get(Keys.startDate).asString != sdf.format(startCal.time)) return
                        // Any other code, or a 200 with no body, goes to the error branch below.
                        if (myEarningRes.code() == 200 && myEarningRes.body() != null)
                        {
                            // Reset before getDates, which appends to dateList and dateMap.
                            // Resetting after it would lose the zero days; skipping the reset
                            // would mix weeks.
                            earningHistoryList = ArrayList()
                            dateList = ArrayList()
                            dateMap = HashMap()
                            // The lists and totals are rebuilt on each response. getDates reads
                            // startCal and endCal, still the window this response was asked for.
                            getDates(sdf.format(startCal.time),sdf.format(endCal.time))
                            xAxisLabel = ArrayList()
                            totalKm = 0.0
                            totalPrice = 0.0
                            totalTime = 0
                            // When status is null or false none of the branches below run, and the
                            // views keep what they showed.
                            if (myEarningRes.body()!!.status != null)
                            {
                                if (myEarningRes.body()!!.status)
                                {
                                    if (myEarningRes.body()!!.data != null)
                                    {
                                        if (myEarningRes.body()!!.data.driverEarning != null)
                                        {
                                            if (myEarningRes.body()!!.data.driverEarning.rows != null)
                                            {
                                                // Only a non-empty row list draws the chart. Empty
                                                // rows, missing rows, missing driverEarning and
                                                // missing data all lead to the same zero state.
                                                if (myEarningRes.body()!!.data.driverEarning.rows.size > 0)
                                                {
                                                    chart!!.visibility = View.VISIBLE
                                                    tvNoEarnings.visibility = View.GONE
                                                    earningHistoryList = myEarningRes.body()!!.data.driverEarning.rows
                                                    var dateFormat =  SimpleDateFormat("dd MMM")
                                                    var mysqlDateFormat =  SimpleDateFormat("yyyy-MM-dd")
                                                    // Example: two trips ending on the same window day,
                                                    // priced 120.0 and 80.5, give that day 200.5. A day
                                                    // with no trips keeps the 0.0 from getDates.
                                                    for (i in earningHistoryList.indices)
                                                    {
                                                        // Sum the earnings of each day (the date part of endTrip)
                                                        if (!dateList.contains(earningHistoryList.get(i).endTrip.split(" ")[0]))
                                                        {
                                                            // getDates already put every window day in dateList,
                                                            // so this runs only when the date part of endTrip is
                                                            // not one of those yyyy-MM-dd keys. That day then
                                                            // starts at this trip's price.
                                                            dateList.add(earningHistoryList.get(i).endTrip.split(" ")[0])
                                                            dateMap.put(earningHistoryList.get(i).endTrip.split(" ")[0], earningHistoryList.get(i).totalPrice)
                                                        }
                                                        else
                                                        {
                                                            // For a day already present, the stored sum grows by
                                                            // this price; on a window day's first trip that sum
                                                            // is still 0.0.
                                                            var amount = dateMap.get(earningHistoryList.get(i).endTrip.split(" ")[0])
                                                            amount = amount!!.plus(earningHistoryList.get(i).totalPrice)
                                                            dateMap.put(earningHistoryList.get(i).endTrip.split(" ")[0], amount)
                                                        }

                                                        totalKm = totalKm + earningHistoryList.get(i).totalKm
                                                        totalPrice = totalPrice + earningHistoryList.get(i).totalPrice
                                                        // totalTime is read as seconds: 5430 gives 1h 30m
                                                        // (5430 / 3600 = 1, 5430 / 60 = 90, 90 % 60 = 30).
                                                        totalTime = totalTime + earningHistoryList.get(i).totalTime

                                                    }


                                                    // The same total fills all three price labels, with
                                                    // a rupee sign and two decimals: 1234.5 shows as
                                                    // 1234.50.
                                                    tvTotalPrice.text = "\u20B9" + DecimalFormat("#0.00").format(totalPrice)
                                                    tvChartTotalEarnings.text = "\u20B9" + DecimalFormat("#0.00").format(totalPrice)
                                                    tvTotalEarnings.text = "\u20B9" + DecimalFormat("#0.00").format(totalPrice)
                                                    // The summed distance is divided by 1000 before km
                                                    // is added, so 2500 shows as 2.50 km; a total of
                                                    // zero or less shows 0.0 km.
                                                    if (totalKm > 0)
                                                    {
                                                        tvTotalKm.text = DecimalFormat("#0.00").format(totalKm / 1000) + " km"
                                                    }
                                                    else
                                                    {
                                                        tvTotalKm.text = "0.0 km"
                                                    }
                                                    // whole hours, whole days included, and minutes within the hour, as the trip history shows them
                                                    tvTime.text = "" + TimeUnit.SECONDS.toHours(totalTime) + "h " + TimeUnit.SECONDS.toMinutes(totalTime) % 60 + "m"

                                                    // Bars get x = 0, 1, 2 and so on in key order,
                                                    // matching each bar's label index in xAxisLabel.
                                                    var xCounter = 0f
                                                    // TreeMap orders keys as strings, and for yyyy-MM-dd
                                                    // keys that is date order, so bars run left to right
                                                    // by day.
                                                    val sortedMap = TreeMap<String, Double>(dateMap)
                                                    var valueSet: ArrayList<BarEntry> = ArrayList<BarEntry>();
                                                    for (entry in sortedMap.entries) {
                                                        var date : Date = Date()
                                                        try
                                                        {
                                                            // A key that fails to parse leaves date at the
                                                            // current time, so its label shows today's day and
                                                            // month.
                                                            date = mysqlDateFormat.parse(entry.key)
                                                        } catch (e: ParseException) {
                                                            e.printStackTrace()
                                                        }

                                                        // Bar labels put the day before the month
                                                        // abbreviation, unlike the header.
                                                        var xLabel = dateFormat.format(date)
                                                        xAxisLabel.add(xLabel)
                                                        valueSet.add(BarEntry(xCounter, entry.value.toFloat()))
                                                        xCounter++
                                                    }


                                                    // setData runs only after xAxisLabel is complete, so
                                                    // the formatter has a label for every bar.
                                                    setData(valueSet)
                                                    // The trip count comes from the server's count
                                                    // field, not from the number of rows summed.
                                                    tvTotalTrip.text = "" + myEarningRes.body()!!.data.driverEarning.count
                                                }
                                                else
                                                {
                                                    // Zero state: the chart is hidden, the no-earnings
                                                    // text is shown, and every figure reads zero.
                                                    chart!!.visibility = View.GONE
                                                    tvNoEarnings.visibility = View.VISIBLE
                                                    tvTotalTrip.text = "0"
                                                    tvTime.text = "0h 0m"
                                                    tvTotalKm.text = "0.0 km"
                                                    tvTotalPrice.text = "\u20B90.00"
                                                    tvChartTotalEarnings.text = "\u20B90.00"
                                                    tvTotalEarnings.text = "\u20B90.00"
                                                }
                                            }
                                            else
                                            {
                                                chart!!.visibility = View.GONE
                                                tvNoEarnings.visibility = View.VISIBLE
                                                tvTotalTrip.text = "0"
                                                tvTime.text = "0h 0m"
                                                tvTotalKm.text = "0.0 km"
                                                tvTotalPrice.text = "\u20B90.00"
                                                tvChartTotalEarnings.text = "\u20B90.00"
                                                tvTotalEarnings.text = "\u20B90.00"
                                            }
                                        }
                                        else
                                        {
                                            chart!!.visibility = View.GONE
                                            tvNoEarnings.visibility = View.VISIBLE
                                            tvTotalTrip.text = "0"
                                            tvTime.text = "0h 0m"
                                            tvTotalKm.text = "0.0 km"
                                            tvTotalPrice.text = "\u20B90.00"
                                            tvChartTotalEarnings.text = "\u20B90.00"
                                            tvTotalEarnings.text = "\u20B90.00"
                                        }
                                    }
                                    else
                                    {
                                        chart!!.visibility = View.GONE
                                        tvNoEarnings.visibility = View.VISIBLE
                                        tvTotalTrip.text = "0"
                                        tvTime.text = "0h 0m"
                                        tvTotalKm.text = "0.0 km"
                                        tvTotalPrice.text = "\u20B90.00"
                                        tvChartTotalEarnings.text = "\u20B90.00"
                                        tvTotalEarnings.text = "\u20B90.00"
                                    }
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                // The message comes from the msg field of a JSON error body. A
                                // body that is absent, is not JSON or lacks msg shows nothing.
                                if (myEarningRes.errorBody() != null)
                                {
                                    val errorBody = myEarningRes.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorBody)
                                    Utils.showAlert(activity, jsonObject.getString("msg"), true)
                                }
                            }
                            catch (ex: Exception)
                            {
                                ex.printStackTrace()
                            }

                        }
                    }
                })
            }
            else
            {
                // Tells the user there is no network instead of sending the request.
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }
        catch (ex: Exception)
        {
            // Reached only by exceptions thrown while building or sending the request. The
            // callbacks run later, outside this try.
            dialogLoader.hideProgressDialog()
            ex.printStackTrace()
        }
    }

    // Fills dateList and dateMap with every day of the range, each with zero earnings
    private fun getDates(dateString1: String, dateString2: String): ArrayList<String> {
        val dates = ArrayList<String>()
        val df1 = SimpleDateFormat("dd-MM-yyyy")
        val df2 = SimpleDateFormat("yyyy-MM-dd")

        var date1: Date = Date()
        var date2:Date = Date()

        try {
            // Both strings use the dd-MM-yyyy form that getMyEarnings builds, so each parses to
            // midnight of its day. A parse failure leaves that end at the current time.
            date1 = df1.parse(dateString1)
            date2 = df1.parse(dateString2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2

        // Inclusive walk: ends seven days apart give eight keys, each at 0.0, in the yyyy-MM-dd
        // form the trip dates are matched against.
        while (!cal1.after(cal2)) {
            dateList.add(df2.format(cal1.time))
            dateMap.put(df2.format(cal1.time), 0.0)
            cal1.add(Calendar.DATE, 1)
        }
        return dates
    }
}
