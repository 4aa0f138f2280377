/*
 * Checks the two unions. Each ArbitraryValue member and each CustomBodyType member must come back
 * as the same member after a JSON round trip. Members of different kinds never compare equal. A
 * union whose one key is an unknown tag builds as the unknown member and keeps its data. A union
 * with no key, or with more than one, is rejected with IllegalArgumentException.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.ByteString
import org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly
import org.dalsabex.naptime.schema.ArbitraryValue._
import org.dalsabex.naptime.schema.Fixtures._
import org.junit.Assert._
import org.junit.Test

class UnionsTest {

  @Test def everyArbitraryValueMemberSurvivesJson(): Unit = {
    val record = ArbitraryRecord.build(json("""{"a":[1,2],"b":{"c":true}}"""), SetReadOnly)
    val bytes = ByteString.copy(Array[Byte](0, 1, -1))
    // The element type ArbitraryValue lets each plain value be converted to its member, covering
    // each of the eight member kinds.
    val members = Seq[ArbitraryValue](7, "seven", 5L, 1.5f, 2.25, bytes, true, record)
    // Each member is written to JSON, parsed and rebuilt, and the results are matched in the
    // original order.
    members.map(member => ArbitraryValue.build(roundTrip(member.data()), SetReadOnly)) match {
      case Seq(IntMember(7), StringMember("seven"), LongMember(5L), FloatMember(1.5f), DoubleMember(2.25),
          ByteStringMember(`bytes`), BooleanMember(true), ArbitraryRecordMember(readRecord)) =>
        assertEquals(record.data(), readRecord.data())
      case other => fail(s"read back as $other")
    }
  }

  @Test def customBodyTypeMembersSurviveBuild(): Unit = {
    val CustomBodyType.StringMember(typeName) =
      CustomBodyType.build(roundTrip(CustomBodyType.StringMember("org.example.Course").data()), SetReadOnly)
    assertEquals("org.example.Course", typeName)
    val CustomBodyType.ArbitraryBytesBodyMember(body) =
      CustomBodyType.build(roundTrip(CustomBodyType.ArbitraryBytesBodyMember(ArbitraryBytesBody(Some("image/png"))).data()), SetReadOnly)
    assertEquals(Some("image/png"), body.mimeType)
  }

  @Test def membersEqualOnlyMembersOfTheirOwnKind(): Unit = {
    // Members with the same number are still unequal when they are of different kinds.
    assertNotEquals(IntMember(3), LongMember(3L))
    // A member is unequal to another product that holds the same single value.
    assertNotEquals(CustomBodyType.StringMember("a"), Tuple1("a"))
  }

  @Test def unknownTagIsKeptAndMalformedUnionsAreRejected(): Unit = {
    val unknown = json("""{"org.example.Other":{"x":1}}""")
    // The tag is not a member of the union, so the union builds as the unknown member and keeps
    // the map unchanged.
    ArbitraryValue.build(unknown, SetReadOnly) match {
      case member: UnknownMember => assertEquals(unknown, member.data())
      case other => fail(s"read as $other")
    }
    CustomBodyType.build(unknown, SetReadOnly) match {
      case member: CustomBodyType.$UnknownMember => assertEquals(unknown, member.data())
      case other => fail(s"read as $other")
    }

    // An empty map has no member, and the second map has two, so both unions reject both maps.
    for (malformed <- Seq("{}", """{"int":1,"string":"one"}""")) {
      assertThrows(classOf[IllegalArgumentException], () => ArbitraryValue.build(json(malformed), SetReadOnly))
      assertThrows(classOf[IllegalArgumentException], () => CustomBodyType.build(json(malformed), SetReadOnly))
    }
  }
}
