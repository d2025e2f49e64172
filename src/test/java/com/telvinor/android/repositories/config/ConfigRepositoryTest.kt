/*
 * Points the CDN URL property at a MockWebServer and calls ConfigRepository.get twice against the
 * real database instance: first a 200 carrying Last-Modified, then a 304. The first request must
 * send no If-Modified-Since header, the second must send back the stored Last-Modified value, and
 * the 304 result must still carry the countries from the cache. The database singleton is
 * destroyed after each test.
 */
package com.telvinor.android.repositories.config

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.enums.LanguageEnum
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigRepositoryTest {
    private val server = MockWebServer()

    /**
     * Builds one country element from the given iso code, internal code and English name; every
     * other tag gets a fixed value.
     */
    private fun country(iso: String, code: String, name: String) = "<cd><cy>$iso</cy><cn><en>$name</en></cn><nm>x</nm><fl>f</fl><hl>h</hl>" +
            "<e1>1</e1><e2>1</e2><p1>.*</p1><p2>.*</p2><lo>l</lo><tw>t</tw><se>s</se><ic>$code</ic>" +
            "<sc><ph>10</ph><tb>20</tb></sc><pie>1</pie><lye>0</lye><su>u</su><ls><la>en</la></ls><erp><pm>3</pm></erp><si>false</si></cd>"

    @Before
    fun setUp() {
        server.start()
        // The property gets the server's root URL without its trailing slash.
        System.setProperty("telvinor.cdn.url", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Destroying the singleton keeps cached configuration from carrying over into another
        // test.
        TakeawayDatabase.destroyInstance()
    }

    private fun repository() = ConfigRepository(
        ConfigRemoteDataSource(FastlyRequestHelper(TakeawayConfiguration(false, "VN", "app", "1", "35"))),
        TakeawayDatabase.getInstance(RuntimeEnvironment.getApplication()))

    @Test
    fun countriesAreReadThenReusedFromTheCacheOnNotModified() = runBlocking(Dispatchers.IO) {
        server.enqueue(MockResponse().setHeader("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT")
            .setBody("<cf><cs>${country("NL", "1", "Netherlands")}${country("VN", "239", "Vietnam")}</cs></cf>"))
        server.enqueue(MockResponse().setResponseCode(304))

        val first = repository().get(ConfigParameters(LanguageEnum.EN))
        assertEquals(200, first.statusCode)
        val countries = first.successBody!!.countries!!
        // The countries come back with VN first, though the response lists NL first.
        assertEquals(listOf("VN", "NL"), countries.map { it.isoCode })
        assertEquals("Vietnam", countries[0].nameByIsoCodeMap!!["en"])
        assertEquals(10, countries[0].sitecode)
        assertNull(server.takeRequest().getHeader("if-modified-since"))

        // A new repository instance, so the cached countries must come from the database rather
        // than from the first repository.
        val second = repository().get(ConfigParameters(LanguageEnum.EN))
        assertEquals("Tue, 01 Dec 2026 10:00:00 GMT", server.takeRequest().getHeader("if-modified-since"))
        assertEquals(304, second.statusCode)
        assertEquals(listOf("VN", "NL"), second.successBody!!.countries!!.map { it.isoCode })
    }
}
