// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.codecs

import com.linkedin.data.schema.DataSchema

/**
 * Turns a map key between its string form and its data for the key's schema.
 */
object InlineStringCodec {

  def stringToData(string: String, keySchema: DataSchema): AnyRef = keySchema.getDereferencedType match {
    case DataSchema.Type.INT => java.lang.Integer.valueOf(string)
    case DataSchema.Type.LONG => java.lang.Long.valueOf(string)
    case DataSchema.Type.FLOAT => java.lang.Float.valueOf(string)
    case DataSchema.Type.DOUBLE => java.lang.Double.valueOf(string)
    case DataSchema.Type.BOOLEAN => java.lang.Boolean.valueOf(string)
    case _ => string
  }

  def dataToString(data: AnyRef): String = String.valueOf(data)
}
